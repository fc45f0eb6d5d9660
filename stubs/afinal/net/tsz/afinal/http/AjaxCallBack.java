// Replacement for aFinal's HTTP callback: FinalHttp calls one of these on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
