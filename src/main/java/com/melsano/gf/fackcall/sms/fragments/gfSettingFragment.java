/*
 * Settings screen with three switches, a banner ad and a ringtone picker. Each switch is stored as
 * a boolean in the "preferences" file, defaulting to true, and its listener writes the new state
 * and then reads it back. Tapping the ringtone text opens an audio chooser only when the
 * RING_TYPE_PREF preference holds "true". Otherwise a dialog offers a rewarded video, and its
 * reward stores "true" and opens the chooser itself. The chosen item returns through
 * onActivityResult, is turned into a path by getRealPathFromURI and is saved as "selectedRingtone"
 * in "MyPref".
 */
package com.melsano.gf.fackcall.sms.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.marketing.Configuration;
import com.melsano.gf.fackcall.sms.marketing.Util;

import java.io.File;

public class gfSettingFragment extends Fragment {
	/**
	 * Sent with both chooser launches and checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;
	Switch vibratToggle, silentToggle, fullScreenCallerId;
	TextView text_set_ringtone;
	boolean vibrationOn, SilentOn, fullScreenCallerOn;
	Vibrator vibrator;
	boolean setVibratFlag = true;
	boolean setSilentFlag = true;
	boolean setFullScreenFlag = true;
	public String ringType;
	private Util util;
	public SharedPreferences ringTypePref;
	RewardedVideoAd videoAd;

	/**
	 * One preference file serves all three switches, under the keys "On", "SilentOn" and
	 * "fullScreenCallerOn".
	 */
	final String PREF_NAME = "preferences";
	public SharedPreferences spref;
	private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_setting, container,
				false);

		util = new Util(getContext());

		// Must be assigned before loadFilterAd, which calls isLoaded on it and registers the
		// reward listener.
		videoAd = MobileAds.getRewardedVideoAdInstance(getActivity());


		loadFilterAd();

		mAdView = v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Every banner callback is empty, so banner load results have no effect on the rest of the
		// screen.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int erroCode) {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});

		vibratToggle = v.findViewById(R.id.switchVibration);
		silentToggle = v.findViewById(R.id.switchSilent);
		fullScreenCallerId = v
				.findViewById(R.id.switchfullscreencallerid);
		text_set_ringtone = v.findViewById(R.id.text_set_ringtone);

		// Must be set before the setChecked calls below, because a listener fired by them writes
		// through spref.
		spref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		// These listeners are attached before the saved values are applied further down. The
		// switches start checked, so only a stored value of off fires its listener while the
		// screen opens, which rewrites the same value.
		vibratToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					// A 300 ms buzz confirms that vibration was turned on, and turning it off
					// gives no buzz.
					setVibrationOnSwittch();
					setVibratFlag = true;
					SharedPreferences.Editor editor = spref.edit();
					editor.putBoolean("On", true);
					// commit writes synchronously, so the getBoolean right after it reads the
					// value set here.
					editor.commit();
				} else {
					setVibratFlag = false;
					SharedPreferences.Editor editor = spref.edit();
					editor.putBoolean("On", false);
					editor.commit();
				}
				vibrationOn = spref.getBoolean("On", true);
			}
		});

		silentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSilentFlag = true;
					SharedPreferences.Editor editor = spref.edit();
					editor.putBoolean("SilentOn", true);
					editor.commit();
				} else {
					setSilentFlag = false;
					SharedPreferences.Editor editor = spref.edit();
					editor.putBoolean("SilentOn", false);
					editor.commit();
				}
				SilentOn = spref.getBoolean("SilentOn", true);
			}
		});

		fullScreenCallerId
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setFullScreenFlag = true;
							SharedPreferences.Editor editor = spref.edit();
							editor.putBoolean("fullScreenCallerOn", true);
							editor.commit();
						} else {
							setFullScreenFlag = false;
							SharedPreferences.Editor editor = spref.edit();
							editor.putBoolean("fullScreenCallerOn", false);
							editor.commit();
						}
						fullScreenCallerOn = spref.getBoolean(
								"fullScreenCallerOn", true);
					}
				});

		text_set_ringtone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The same constant names both the preference file and the key read inside it.
				try {
					ringTypePref = getActivity().getSharedPreferences(
							Configuration.RING_TYPE_PREF, Context.MODE_PRIVATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An unset key reads as "", which keeps the picker locked.
				ringType = ringTypePref.getString(Configuration.RING_TYPE_PREF,
						"");

				// Picking a custom ringtone is unlocked only after a rewarded video
				if (!ringType.equalsIgnoreCase("")
						&& ringType.equalsIgnoreCase("true")) {

					Intent i = new Intent();
					i.setAction(Intent.ACTION_GET_CONTENT);
					i.setType("audio/*");

					startActivityForResult(Intent.createChooser(i,
							"Choose Sound File"),
							REQUEST_CODE_PICK_RINGTONE);
				} else {

					final AlertDialog.Builder buyMsg = new AlertDialog.Builder(
							getActivity());
					buyMsg.setTitle(getString(R.string.feature_locked));
					buyMsg.setMessage(getString(R.string.ring_type_locked));
					buyMsg.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// The video is shown only when there is a connection and
									// loadFilterAd has already loaded an ad. Otherwise a toast
									// explains why, and nothing is unlocked.
									if (util.isConnectingToInternet()) {

										  if(videoAd != null && videoAd.isLoaded()){
										      videoAd.show();

											}else{
											 util.toast_long(getString(R.string.no_video_available));
											}

									} else {

										util.toast_long(getString(R.string.no_internet));
									}

								}
							});
					// Choosing No just closes the dialog.
					buyMsg.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});
					buyMsg.show();
				}

			}
		});

		// On first run no key exists yet, so all three switches read true and stay checked.
		vibrationOn = spref.getBoolean("On", true);
		if (vibrationOn) {
			vibratToggle.setChecked(true);
		} else {
			vibratToggle.setChecked(false);
		}

		SilentOn = spref.getBoolean("SilentOn", true);
		if (SilentOn) {
			silentToggle.setChecked(true);
		} else {
			silentToggle.setChecked(false);
		}

		fullScreenCallerOn = spref.getBoolean("fullScreenCallerOn", true);
		if (fullScreenCallerOn) {
			fullScreenCallerId.setChecked(true);
		} else {
			fullScreenCallerId.setChecked(false);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is a gfMainActivity, and any other host activity makes this cast throw
		// ClassCastException.
		gfMainActivity activity = (gfMainActivity) getActivity();
		activity.setActionBarTitle("Settings");
	}

	private void setVibrationOnSwittch() {
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or any other request code is ignored, so the stored ringtone stays as
		// it was.
		if (requestCode == REQUEST_CODE_PICK_RINGTONE
				&& resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String path = uri.getPath();
			File file = new File(path);

			if (path != null) {

				String ringtonPath = getRealPathFromURI(getActivity()
						.getApplicationContext(), uri);
				SharedPreferences ringtonePref = getActivity().getSharedPreferences(
						"MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = ringtonePref.edit();
				// Stores whatever getRealPathFromURI returns: a file path, a uri string, or null
				// when no media row could be read.
				editor.putString("selectedRingtone", ringtonPath);
				editor.commit();
			}

		}

	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = context.getContentResolver().query(contentUri, null,
				null, null, null);
		int column_index;
		if (!contentUri.getPath().startsWith("/external/image") &&
				!contentUri.getPath().startsWith("/internal/image")) {
			if (!contentUri.getPath().startsWith("/external/video") &&
					!contentUri.getPath().startsWith("/internal/video")) {
				if (!contentUri.getPath().startsWith("/external/audio") &&
						!contentUri.getPath().startsWith("/internal/audio")) {
					if (cursor != null) cursor.close();
					// Not a media-store item: a file keeps its path, a document its uri.
					return ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())
							? contentUri.getPath() : contentUri.toString();

				} else {
					column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				}
			} else {
				column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			}
		} else {
			column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		}
		String path = null;
		// A query with no rows leaves the path null.
		if (cursor != null && cursor.moveToFirst()) {
			path = cursor.getString(column_index);
		}
		if (cursor != null) cursor.close();
		return path;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Requests a video only when none is loaded yet, and the listed test devices receive test ads.
	 * The listener is set on every call, replacing any earlier one.
	 */
	private void loadFilterAd() {

		if(!videoAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
					.addTestDevice("7FA66442EE0D543BBDBA4E36AF5DAFF9")
					.build();
			videoAd.loadAd(getString(R.string.reward_ad_id), adRequest);
		}

		videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {

			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {

				// ringTypePref was set by the tap that opened the dialog, before the video could
				// be shown. apply updates the in-memory preferences at once, so the next tap
				// already finds "true" and skips the dialog.
				SharedPreferences.Editor editor = ringTypePref.edit();
				editor.putString(Configuration.RING_TYPE_PREF, "true");
				editor.apply();

				Intent i = new Intent();
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.setType("audio/*");

				// The reward opens the chooser directly, so the user doesn't have to tap the
				// ringtone text again.
				startActivityForResult(Intent.createChooser(i,
						"Choose Sound File"),
						REQUEST_CODE_PICK_RINGTONE);

			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {

			}

			@Override
			public void onRewardedVideoCompleted() {

			}
		});
	}
}
