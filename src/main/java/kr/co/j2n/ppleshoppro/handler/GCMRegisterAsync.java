/*
 * Fetches a push registration token on a background thread and passes it to the listener from the
 * constructor once the task completes; the listener is called only when a token was obtained.
 */
package kr.co.j2n.ppleshoppro.handler;

import android.content.Context;

import com.android.volley.misc.AsyncTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMRegisterAsync extends AsyncTask<Void, Void, String> {
	private Context context = null;
	private GCMReqeustFinish listener = null;

	public interface GCMReqeustFinish {
		public void onFinishGCM(String token);
	}

	public GCMRegisterAsync(Context context, GCMReqeustFinish listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null)
			listener.onFinishGCM(result);
	}

	@Override
	protected String doInBackground(Void... params) {
		int try_count = 0;
		String regId = null;
		GoogleCloudMessaging gcm;
		// Up to three attempts run while register returns null; an IOException ends the loop at
		// once with regId still null, so onPostExecute skips the callback.
		while (try_count < 3) {
			try {
				gcm = GoogleCloudMessaging.getInstance(context);
				regId = gcm.register("YOUR_GCM_SENDER_ID");
				if (regId == null) {
					try_count++;
					// GCM 서버 응답 실패;
				} else {
					break;
				}
			} catch (IOException ex) {
				break;
			}
		}
		return regId;
	}

}
