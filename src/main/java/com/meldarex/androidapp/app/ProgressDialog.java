package com.meldarex.androidapp.app;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarex.androidapp.R;

/**
 * Progress message shown under the tag "ProgressDialog". Only one is kept, because showDialog
 * dismisses any earlier one before it shows the new one.
 */
public class ProgressDialog extends DialogFragment {
	String message = null;
	TextView textView = null;

	/**
	 * For the fragment manager, which makes the dialog again after the activity is recreated; the
	 * message then comes back from the arguments in onCreate.
	 */
	public ProgressDialog() {
		super();
	}

	public ProgressDialog(String message) {
		super();
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	/**
	 * 
	 * @param context
	 * @param ResourcesId
	 *            字符串资源id
	 */
	public static void showDialog(FragmentActivity context, int ResourcesId) {
		showDialog(context, context.getString(ResourcesId));
	}

	public static void showDialog(FragmentActivity context, String message) {
		FragmentTransaction ft = context.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = context.getSupportFragmentManager().findFragmentByTag(
				"ProgressDialog");
		// The earlier dialog is dismissed on its own, which pops its back stack entry. Removed in
		// this transaction instead, it would come back when this one is popped by dismiss.
		if (prev != null) {
			((DialogFragment) prev).dismiss();
		}
		// Adding to the back stack means Back pops this transaction and the dialog with it.
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment newFragment = new ProgressDialog(message);
		newFragment.show(ft, "ProgressDialog");
	}

	/**
	 * Does nothing when the activity is null or no dialog has the tag. The dialog itself is closed
	 * by prev.dismiss().
	 */
	public static void dismiss(FragmentActivity context) {
		if (context != null) {
			FragmentTransaction ft = context.getSupportFragmentManager()
					.beginTransaction();
			DialogFragment prev = (DialogFragment) context
					.getSupportFragmentManager().findFragmentByTag(
							"ProgressDialog");
			if (prev != null) {
				prev.dismiss();
				ft.remove(prev);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = getArguments().getString("message");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.JoyMeDialogStyle);
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView = new TextView(getActivity());
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(message);
		textView.setTextColor(Color.parseColor("#8A8A8A"));
		textView.setTextSize(19);
		// The progress bar is inflated into the row before the text is added, so it sits to the
		// left of the text.
		LayoutInflater.from(getActivity()).inflate(R.layout.progressbar,
				linearLayout);
		linearLayout.addView(textView, layoutParams);
		dialog.setContentView(linearLayout);
		return dialog;
	}
}
