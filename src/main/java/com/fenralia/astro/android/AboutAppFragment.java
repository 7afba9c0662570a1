/*
 * Shows the about screen by filling an introduction text and a contact text from string resources
 * rendered as HTML; tapping the contact text sends feedback through the hosting activity.
 */
package com.fenralia.astro.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralia.astro.android.util.WidgetUtils;

public class AboutAppFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.about_app_layout, container, false);
		TextView txtIntro = result.findViewById(R.id.about_app_introduction);
		String strIntro = getResources().getString(R.string.about_app_message_intro);
		txtIntro.setText(WidgetUtils.getResourceStringAsHtml(strIntro));

		TextView txtContactus = result.findViewById(R.id.about_app_contact_us);
		// Without this movement method, links inside the HTML contact text would render but would
		// not respond to taps.
		txtContactus.setMovementMethod(LinkMovementMethod.getInstance());
		String strContactUs = getResources().getString(R.string.about_app_message_contact_us);
		txtContactus.setText(WidgetUtils.getResourceStringAsHtml(strContactUs));
		// Any tap on the contact text, not only on a link, starts the feedback flow.
		txtContactus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WidgetUtils.sendFeedback(getActivity());
			}
		});

		return result;
	}
}
