/*
 * Background thread that fetches a page, reads the text of its element with id code, reverses it
 * with SettingsActivity.reverse and compares the result with the invite code it was given.
 */
package app.support;

import android.os.Looper;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.SettingsActivity;

import org.jsoup.Jsoup;

import java.io.IOException;

public class InviteCheckThread extends Thread {
	public final String inviteCode;
	public final SettingsActivity activity;
    public InviteCheckThread(SettingsActivity activity, String code) {
		this.activity = activity;
		this.inviteCode = code;
	}

	@Override
	public void run() {
		super.run();
		// On a match the invite flag is saved and a toast is shown from this thread, which first
		// needs its own Looper; a network failure is only logged.
		try {
			String code = SettingsActivity.reverse(Jsoup
					.connect("https://invite-host.example/app/invite/")
					.get()
					.getElementById("code")
					.text());
			if (code.equals(inviteCode)) {
				this.activity.preferences.edit().putBoolean("invite", true).apply();
				Looper.prepare();
				MyApp.toast(this.activity, "您已成为邀请用户！", true);
				Looper.loop();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
