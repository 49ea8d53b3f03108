/*
 * Unity host activity that connects native services to the game. On creation it pushes two bundled
 * asset files to Unity, records any ACTION_VIEW deep link, registers the purchase listener and
 * starts loading ads in the background. Public methods such as order, showAds, Share,
 * createNotification and OnGameExit are entry points for the game. Purchase successes travel back
 * to the "DeviceMessageReceiver" object through UnitySendMessage, and scheduled notifications are
 * delivered later by AlarmManager to LocalReceiver.
 */
package com.evvelia.drawastickmanepic2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.solbelor.cnpurchase.CNPurchaseController;
import com.solbelor.cnpurchase.CNPurchaseListener;
import com.solbelor.epic2.UnityPlayerActivity;
import com.solbelor.epic2.wdj.R;
import com.unity3d.player.UnityPlayer;
import com.wandoujia.ads.sdk.Ads;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Static, so the last deep link outlives recreation of the activity within the same process;
	 * it stays null until a VIEW intent carrying data arrives.
	 */
	private static String _uri;
	/**
	 * Set only by CheckLicense; once it is true, onResume repeats the check each time the activity
	 * resumes.
	 */
	private boolean mStatus = false;
	private static final String BUILDVERSIONPATH = "ftbuildversion.config";
	private static final String MASSPATH = "Mass.txt";

	private static final String DEX_NAME = "licensing.dex";
	private File dexInternalStoragePath;
	/**
	 * Chunk size for prepareDex: 8 * 1024 = 8192 bytes per read.
	 */
	private static final int BUF_SIZE = 8 * 1024;

	private Runnable _runnable;

	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateGameProfile();
		// The launch intent is handled here; VIEW intents that arrive later come through
		// onNewIntent.
		HandleIntent(getIntent());
		mHandler = new Handler();
		initEpic2();
		// Any exception while scheduling the ad task is logged, so startup continues without ads.
		try {
			initialAds();
		} catch (Exception e) {
			Log.e("qzm", "exception:" + e);
		}
	}

	private static final String APP_ID = "YOUR_APP_ID";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_ID";

	/**
	 * Ads.init runs on a background thread. preLoad then runs in onPostExecute on the main thread,
	 * and only when init returned without throwing.
	 */
	private void initialAds() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean initializeSucceeded = false;
				try {
					Ads.init(MainActivity.this, APP_ID, SECRET_KEY);
					initializeSucceeded = true;
				} catch (Exception e) {
					Log.e("ads-sample", "error", e);
				}
				return initializeSucceeded;
			}

			@Override
			protected void onPostExecute(Boolean isInitialized) {
				if (isInitialized) {
					Ads.preLoad(INTERSTITIAL, Ads.AdFormat.interstitial);
				}
			}
		};
		task.execute();
	}

	/**
	 * Reached from OnXPAD; failures are logged instead of being thrown back to the game.
	 */
	public void showAds() {
		try {
			Ads.showInterstitial(this, INTERSTITIAL);
		} catch (Exception e) {
			Log.e("qzm", "show exception:" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mStatus) {
			CheckLicense();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("URLScheme", "onNewIntent");
		super.onNewIntent(intent);
		HandleIntent(intent);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied every time the window regains focus, because the system can clear these flags,
		// for example after a dialog or the keyboard has been shown. Below API 19 nothing is
		// changed.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Returns true if either store package is installed. Otherwise it shows an uncancelable error
	 * dialog whose only button finishes the activity, and returns false.
	 */
	private boolean CheckGooglePlay() {
		boolean Status = false;
		if (isInstalled(GooglePlayStorePackageNameNew)
				|| isInstalled(GooglePlayStorePackageNameOld))
			Status = true;

		if (!Status) {
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setCancelable(false)
					.setMessage(
							"Google Play Store app is not installed, in order to use this app please verify Google Play Store is installed.")
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									finish();
								}
							}).show();
		}

		return Status;
	}

	/**
	 * A NameNotFoundException from PackageManager means the package is not installed.
	 */
	private boolean isInstalled(String pagename) {
		try {
			getPackageManager().getPackageInfo(pagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds the same license dialog for every id. Buy opens this app's store page and finishes,
	 * Exit finishes, and Re-Check calls CheckLicense.
	 */
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle("UNLICENSED APPLICATION")
				.setMessage(
						"This application is not licensed, please buy it from the play store.")
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://market.android.com/details?id="
										+ getPackageName()));
						startActivity(marketIntent);
						finish();
					}

				})
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).setNeutralButton("Re-Check", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckLicense();
					}
				}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						Log.i("License", "Key Listener");
						finish();
						return true;
					}
				}).create();
	}

	public void InitializeLicenseService() {
	}

	public void CheckLicense() {
		mStatus = true;
	}

	/**
	 * Records only ACTION_VIEW intents that carry a data URI. The runnable registered through
	 * setRunnable runs synchronously, so the game can read getUri straight away.
	 */
	private void HandleIntent(Intent intent) {
		if (null != intent && Intent.ACTION_VIEW.equals(intent.getAction())
				&& null != intent.getData()) {
			Uri uri = intent.getData();
			_uri = uri.toString();
			if (null != _runnable) {
				_runnable.run();
			}
		}
	}

	public String getUri() {
		return _uri;
	}

	public void setRunnable(Runnable runnable) {
		_runnable = runnable;
	}

	public void Share(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		intent.setType("text/plain");

		startActivity(Intent.createChooser(intent, "Share"));
	}

	@SuppressLint("NewApi")
	public void createNotification(long time, String message) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		Intent intent = new Intent();
		intent.setClass(this, LocalReceiver.class);
		intent.putExtra("message", message);
		// Fixed id 0, so each delivered notification replaces the previous one in the status bar.
		intent.putExtra("id", 0);
		intent.putExtra("icon", R.drawable.app_icon);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// From API 19, set() is inexact, so setExact is used there to keep the requested time.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pendingIntent);
		}
	}

	/**
	 * Runs prepareDex on a background thread for the file passed to execute.
	 */
	private class PrepareDexTask extends AsyncTask<File, Void, Boolean> {

		private Activity mActivity;

		public PrepareDexTask(Activity pA) {
			mActivity = pA;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean Void) {
			super.onPostExecute(Void);
		}

		@Override
		protected Boolean doInBackground(File... arg0) {
			prepareDex(arg0[0]);
			return null;
		}
	}

	/**
	 * Streams the asset into the given file in BUF_SIZE chunks, overwriting the file. Returns true
	 * after both streams are closed. On any IOException it closes whichever streams were opened
	 * and returns false.
	 */
	private boolean prepareDex(File dexInternalStoragePath) {
		BufferedInputStream bis = null;
		OutputStream dexWriter = null;

		try {
			bis = new BufferedInputStream(getAssets().open(DEX_NAME));
			dexWriter = new BufferedOutputStream(new FileOutputStream(
					dexInternalStoragePath));
			byte[] buf = new byte[BUF_SIZE];
			int len;
			while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
				dexWriter.write(buf, 0, len);
			}
			dexWriter.close();
			bis.close();
			return true;
		} catch (IOException e) {
			if (dexWriter != null) {
				try {
					dexWriter.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Registers callbacks with the purchase controller singleton. Only a success is forwarded to
	 * Unity, as "PaySuccess" with the sku; failures, cancels and init completion are only logged.
	 */
	void initEpic2() {
		CNPurchaseController.getInstance().init(this);
		CNPurchaseController.getInstance().setCNPurchaseListener(
				new CNPurchaseListener() {
					
					@Override
					public void OnPaySuccess(String sku) {
						Log.e("SDM", "OnPaySuccess:" + sku);
						UnityPlayer.UnitySendMessage("DeviceMessageReceiver",
								"PaySuccess", sku);
					}
					
					@Override
					public void OnPayFailed(String sku) {
						Log.e("SDM", "OnPayFailed:" + sku);
					}

					@Override
					public void OnPayCancel(String sku) {
						Log.e("SDM", "OnPayCancel:" + sku);
					}
					
					@Override
					public void OnInitComplete(CNPurchaseController.TeleOperationPlatform platform) {
						Log.e("SDM", "OnInitComplete:" + platform);

					}
				});
	}

	/**
	 * The outcome comes back through the listener registered in initEpic2.
	 */
	public void order(String sku) {
		CNPurchaseController.getInstance().teleOperationPay(sku);
	}

	/**
	 * Sends two bundled assets to Unity: Mass.txt as "updateMass" and the build-version config as
	 * "updateBuildVersion". Each file is read in its own try block, so a missing first file does
	 * not stop the second.
	 */
	public void updateGameProfile() {
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					getAssets().open(MASSPATH)));
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += "\n" + line;
			}
			bufReader.close();
			// Each line is joined with a leading newline and then trimmed. For example, lines "a"
			// and "b" become "\na\nb" and then "a\nb". An empty or whitespace-only file sends
			// nothing.
			result = result.trim();
			if (result.length() > 0) {
				UnityPlayer.UnitySendMessage("DeviceMessageReceiver",
						"updateMass", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					getAssets().open(BUILDVERSIONPATH)));
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += "\n" + line;
			}
			bufReader.close();
			result = result.trim();
			Log.e("SDM", "updateBuildVersion:" + result);
			if (result.length() > 0) {
				UnityPlayer.UnitySendMessage("DeviceMessageReceiver",
						"updateBuildVersion", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void OnGameExit() {
		// The dialog must be shown on the UI thread, and the game may call this method from
		// another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showExitDialog();
			}
		});
	}

	public void OnMore() {

	}

	public void OnXPAD() {
		showAds();
	}

	public void OnGamePause() {

	}

	/**
	 * Confirm dismisses the dialog and finishes the activity; cancel only dismisses it.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private Handler mHandler;

}
