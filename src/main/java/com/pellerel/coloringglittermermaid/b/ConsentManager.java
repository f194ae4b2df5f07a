/*
 * Decides whether ads use personalized or non-personalized requests, from a choice stored in the
 * PrefFile preferences. init must run first, since it sets the Context and preferences that every
 * other method reads. A stored 1 or 2 is applied to MyApplication at once. With nothing stored
 * (0), consent status is requested for the publisher id. When ConsentUpdateListener sees an EEA or
 * unknown location, showConsentDialog asks the user, stores 1 for agree or 2 for decline, and
 * applies the choice.
 */
package com.pellerel.coloringglittermermaid.b;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.pellerel.coloringglittermermaid.MyApplication;
import com.pellerel.coloringglittermermaid.R;

public class ConsentManager
{
	/**
	 * 0 means no stored choice, 1 agreed to personalized ads and 2 declined; any other value makes
	 * init do nothing.
	 */
	private int consentChoice;
	private SharedPreferences prefs;
	private Context context;
	private ConsentInformation consentInfo;

	/**
	 * init reads this key and both dialog buttons write it, so changing it makes earlier stored
	 * choices unreadable.
	 */
	private String consentPrefKey()
	{
		return context.getPackageName() + context.getString(R.string.consent_pref_key);
	}

	public void requestConsentInfo()
	{
		consentInfo = ConsentInformation.getInstance(context);

		consentInfo.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

		String pubId = context.getString(R.string.ad_pub_id);

		// The update is answered later through the listener, so init returns before any dialog can
		// appear.
		consentInfo.requestConsentInfoUpdate(new String[] {pubId}, new ConsentUpdateListener());

	}

	public void init(Context context)
	{
		this.context = context;
		prefs = this.context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		consentChoice = prefs.getInt(consentPrefKey(), 0);
		if (consentChoice == 0)
			requestConsentInfo();
		else if (consentChoice == 1)
			applyConsentChoice(false);
		else if (consentChoice == 2)
			applyConsentChoice(true);
	}

	/**
	 * true selects non-personalized ads, which is why agreeing passes false.
	 */
	public void applyConsentChoice(boolean nonPersonal)
	{
		MyApplication app = MyApplication.getInstance();
		app.setNonPersonalized(nonPersonal);
	}

	public void showConsentDialog()
	{
		final Dialog consentDialog = new Dialog(this.context);
		// Not cancelable, so the dialog closes only through the close button, which is shown once
		// a choice is made.
		consentDialog.setCancelable(false);
		consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		consentDialog.setContentView(R.layout.dialog_consent_ad);
		consentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView policyText = consentDialog.findViewById(R.id.textView);
		final TextView acceptedText = consentDialog.findViewById(R.id.textViewAccepted);
		final TextView declinedText = consentDialog.findViewById(R.id.textViewDeclined);
		final Button agreeButton = consentDialog.findViewById(R.id.agreeButton);
		final Button noAgreeButton = consentDialog.findViewById(R.id.noAgreeButton);
		final Button closeWindow = consentDialog.findViewById(R.id.closeWindow);
		final TextView consentPolicy = consentDialog.findViewById(R.id.textView2);

		agreeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// apply updates the in-memory preferences at once and writes to disk later, so a
				// later init in the same process already reads 1.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(consentPrefKey(), 1);
				editor.apply();
				applyConsentChoice(false);
				agreeButton.setVisibility(View.INVISIBLE);
				noAgreeButton.setVisibility(View.INVISIBLE);
				closeWindow.setVisibility(View.VISIBLE);
				policyText.setVisibility(View.GONE);
				consentPolicy.setVisibility(View.GONE);
				acceptedText.setVisibility(View.VISIBLE);
			}
		});

		noAgreeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(consentPrefKey(), 2);
				editor.apply();
				applyConsentChoice(true);
				agreeButton.setVisibility(View.INVISIBLE);
				noAgreeButton.setVisibility(View.INVISIBLE);
				closeWindow.setVisibility(View.VISIBLE);
				policyText.setVisibility(View.GONE);
				consentPolicy.setVisibility(View.GONE);
				declinedText.setVisibility(View.VISIBLE);
			}
		});

		closeWindow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				consentDialog.dismiss();
			}
		});

		consentDialog.show();

		// LinkMovementMethod makes links inside these three texts tappable.
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
		acceptedText.setMovementMethod(LinkMovementMethod.getInstance());
		declinedText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	class ConsentUpdateListener implements ConsentInfoUpdateListener
	{
		@Override
		public void onConsentInfoUpdated(ConsentStatus consentStatus)
		{
			// The dialog appears only when isRequestLocationInEeaOrUnknown() holds. Otherwise nothing is stored and the next
			// init asks again.
			if (consentInfo.isRequestLocationInEeaOrUnknown())
			{
				Log.d("npa", "is EEA");
				showConsentDialog();
			}
			else
			{
				Log.d("npa", "is NOT EEA");
			}
		}

		@Override
		public void onFailedToUpdateConsentInfo(String errorDescription)
		{
		}
	}
}
