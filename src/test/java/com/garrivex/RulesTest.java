package com.garrivex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrivex.asyncjob.AsyncJob;
import com.garrivex.asyncjob.AsyncQueue;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.ExcelOperate;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.OrderDetailBean;
import com.garrivex.vo.OrderGoodBean;
import com.garrivex.vo.RobOrderBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import stubserver.ShopServer;

public class RulesTest extends ShopTestBase {

	private static final CountDownLatch OPEN = new CountDownLatch(0);
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/** A job that reports its name and success; it waits on gate (after opening started) and may then throw. */
	private class Step extends AsyncJob {
		final String name;
		final CountDownLatch started = new CountDownLatch(1), gate;
		final boolean fails;

		Step(String name, CountDownLatch gate, boolean fails) {
			super(new JobCallback() {
				@Override
				public void asyncJobForResult(BaseJob job) {
					reports.add(((Step) job).name + ":" + job.isSuccess());
				}
			});
			this.name = name;
			this.gate = gate;
			this.fails = fails;
		}

		@Override
		public void execute() {
			super.execute();
			setSuccess(true);
			started.countDown();
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (fails) {
				throw new IllegalStateException("broken job");
			}
		}
	}

	private Step submit(String name, CountDownLatch gate, boolean fails) {
		Step step = new Step(name, gate, fails);
		AsyncQueue.getInstance().submitJob(step);
		return step;
	}

	private void waitForReports(String... expected) {
		waitFor("job reports", () -> reports.size() >= expected.length);
		assertEquals(List.of(expected), new ArrayList<String>(reports));
	}

	@Test
	public void jobsReportInSubmitOrderAndThrowingJobFails() {
		CountDownLatch gate = new CountDownLatch(1);
		submit("a", gate, false);
		submit("b", OPEN, true);
		submit("c", OPEN, false);
		gate.countDown();
		waitForReports("a:true", "b:false", "c:true");
	}

	@Test
	public void cancelledAndRemovedJobsNeverReport() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		submit("a", gate, false);
		AsyncQueue.getInstance().cancelJob(submit("b", OPEN, false));
		submit("c", OPEN, false);
		gate.countDown();
		waitForReports("a:true", "c:true");

		CountDownLatch gate2 = new CountDownLatch(1);
		submit("d", gate2, false).started.await();
		submit("e", OPEN, false);
		AsyncQueue.getInstance().removeAllJobFromQueue();
		gate2.countDown();
		submit("f", OPEN, false);
		waitForReports("a:true", "c:true", "d:true", "f:true");
	}

	@Test
	public void parsersKeepWhatPrecedesABadValue() throws Exception {
		String login = "{\"message\":\"ok\",\"result\":{\"id\":7},\"success\":true}";
		assertTrue(new LoginData().parseFromJson(new JSONObject(login)).isSuccess());
		assertFalse(new LoginData().parseFromJson(new JSONObject(login.replace("7", "\"x\""))).isSuccess());

		LoginData user = logInNewUser();
		int id = post(Constants.COMMIT_ORDER_URL, "userId", user.getUserId() + "",
				"goods", "[{\"goodsIds\":\"1,2\",\"goodsNums\":\"2,1\",\"group_code\":\"A\"}]").getInt("result");
		JSONObject detail = new JSONObject(post(Constants.ORDER_DETAIL_URL, "orderId", id + "").getString("result"));
		ArrayList<OrderGoodBean> items = new OrderDetailBean().parseFromJson(detail).getGoodDetails();
		assertEquals(2, items.size());
		assertEquals("红富士苹果", items.get(0).getGoodsName());
		assertEquals(2, items.get(0).getGoodsNum());
		detail.put("goodsDetail", "not an array");
		OrderDetailBean bad = new OrderDetailBean().parseFromJson(detail);
		assertNull(bad.getGoodDetails());
		assertEquals(id, bad.getId());

		ArrayList<RobOrderBean> orders = new RobOrderBean().parseFromJson(new JSONArray("[{\"id\":1},{\"id\":\"x\"},{\"id\":3}]"));
		assertEquals(1, orders.size());
		assertEquals(1, orders.get(0).getId());
	}

	@Test
	public void loginJobFailsOnNonJsonOrMissingAnswer() {
		JobCallback callback = new JobCallback() {
			@Override
			public void asyncJobForResult(BaseJob job) {
				reports.add(job.isSuccess() + "");
			}
		};
		new HttpUtil().getLoginData(callback, new HashMap<String, String>(), Constants.IMAGE_URL + "/images/banner1.png");
		new HttpUtil().getLoginData(callback, new HashMap<String, String>(), Constants.IMAGE_URL + "/images/none.png");
		waitForReports("false", "false");
	}

	@Test
	public void headAndBodyManagersSucceedOnAReply() throws Exception {
		File reply = new File(app().getFilesDir(), "reply.json");
		Files.write(reply.toPath(), "{\"head\":{\"result\":0,\"errmsg\":null},\"body\":{}}".getBytes("UTF-8"));
		int port = freePort();
		ShopServer replies = ShopServer.start(port, reply);
		String url = "http://127.0.0.1:" + port + "/citymall/download/reply.json";
		try {
			AsyncJob login = new com.garrivex.analyzedata.LoginManager(null, url, new HashMap<String, String>());
			login.execute();
			AsyncJob register = new com.garrivex.analyzedata.RegisterManager(null, url, new HashMap<String, String>());
			register.execute();
			assertTrue(login.isSuccess());
			assertTrue(register.isSuccess());
		} finally {
			replies.stop();
		}
	}

	@Test
	public void excelSkipsIgnoredRows() throws Exception {
		File file = File.createTempFile("cities", ".xls");
		WritableWorkbook book = Workbook.createWorkbook(file);
		WritableSheet sheet = book.createSheet("cities", 0);
		String[][] cells = { { "编码", "名称" }, { "110000", "北京市" }, { "310000", "上海市" } };
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < 2; c++) {
				sheet.addCell(new Label(c, r, cells[r][c]));
			}
		}
		book.write();
		book.close();
		assertArrayEquals(new String[][] { cells[1], cells[2] }, ExcelOperate.getData(new FileInputStream(file), 1));
		assertEquals(0, ExcelOperate.getData(new FileInputStream(file), 5).length);
		assertThrows(IOException.class, () -> ExcelOperate.getData(new ByteArrayInputStream("no xls".getBytes()), 1));
		file.delete();
	}

	private static Bitmap shown(ImageView view) {
		return view.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) view.getBackground()).getBitmap() : null;
	}

	private static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	public void imageCachedAfterFirstLoadAndFallbackOn404() throws Exception {
		int port = freePort();
		ShopServer second = ShopServer.start(port, null);
		String url = Constants.IMAGE_URL.replace(":" + new URI(Constants.SERVER).getPort(), ":" + port) + "/images/banner1.png";
		Bitmap fallback = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageView first = new ImageView(app());
		try {
			Tool.getImage(first, url, fallback, app());
			waitFor("image loaded", () -> shown(first) != null);
		} finally {
			second.stop();
		}
		assertNotSame(fallback, shown(first));
		assertTrue(shown(first).getWidth() > 4);
		ImageView again = new ImageView(app());
		Tool.getImage(again, url, fallback, app());
		assertSame(shown(first), shown(again));

		ImageView missing = new ImageView(app());
		Tool.getImage(missing, Constants.IMAGE_URL + "/images/none.png", fallback, app());
		waitFor("fallback shown", () -> shown(missing) != null);
		assertSame(fallback, shown(missing));
	}
}
