// Replacement for the afinal library's request callback (not served by a registry). Its
// methods are called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onLoading(long count, long current) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
