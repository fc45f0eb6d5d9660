// Replacement for aFinal's request parameters: text fields and files, encoded as a form or as multipart.
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {

	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

	public void put(String key, String value) {
		if (value != null) {
			texts.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}

	public String getContentType() {
		return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary;
	}

	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : texts.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			return out.toByteArray();
		}
		for (Map.Entry<String, String> e : texts.entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(Files.readAllBytes(e.getValue().toPath()));
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
