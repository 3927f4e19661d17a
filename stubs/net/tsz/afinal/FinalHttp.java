// Replacement for the afinal library's HTTP client (not served by a registry): posts the
// files as a multipart form through okhttp on a worker thread and hands the reply text, or the
// failure, to the callback on the main thread. Called members only.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private final OkHttpClient client = new OkHttpClient();
	private final Handler main = new Handler(Looper.getMainLooper());

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
					for (Map.Entry<String, File> e : params.files.entrySet()) {
						form.addFormDataPart(e.getKey(), e.getValue().getName(),
								RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
					}
					Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
					final String body = response.body().string();
					if (!response.isSuccessful()) {
						throw new java.io.IOException("HTTP " + response.code());
					}
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
