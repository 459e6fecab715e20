/*
 * Full-screen dialog in which a signed-in player changes their password by typing the old one and
 * the new one twice. onCreate sets the layout and then wires the views. The back button returns to
 * UserInformationDialog, and the submit button sends the three raw strings to UpdatePasswordAPI.
 * The loading view stays up from submit until the API listener answers. Success shows the server's
 * message and closes the dialog; an error shows the message and leaves the fields filled in for
 * another try.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.UpdatePasswordAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;

public class ChangePasswordDialog extends CustomDialog implements View.OnClickListener {

	/**
	 * Kept so that toasts and the dialogs opened from here use the same context the dialog was
	 * built with.
	 */
	private final Context _context;

	private EditText oldPasswordInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;

	public ChangePasswordDialog(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		Window window = getWindow();
		// A transparent window at MATCH_PARENT lets the layout draw its own panel while the root
		// view covers the whole screen. Because the dialog is not cancelable, neither the back key
		// nor the system's outside-touch handling closes it; only the paths in this class do.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(false);

		// Must run after setContentView, because findViewById only finds views once the layout is
		// set.
		onInitialization();
	}

	private void onInitialization() {
		ImageView backBtn = findViewById(R.id.acp_btn_back);
		backBtn.setOnClickListener(this);

		oldPasswordInput = findViewById(R.id.old_password_input);
		passwordInput = findViewById(R.id.password_input);
		confirmPasswordInput = findViewById(R.id.confirm_password_input);

		AppCompatButton changePasswordBtn = findViewById(R.id.change_password_btn);
		changePasswordBtn.setOnClickListener(this);

		findViewById(R.id.MainRoot).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				// An ACTION_UP whose point is outside the root's visible rectangle is consumed and
				// the dialog stays open. Every other event that reaches the root, including the
				// ACTION_DOWN that starts a tap, dismisses the dialog and returns false.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					Rect dialogBounds = new Rect();
					view.getGlobalVisibleRect(dialogBounds);

					if (!dialogBounds.contains(x, y)) {
						return true;
					}
				}

				dismiss();

				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.acp_btn_back) {
			// The previous screen is shown first, and then this one is closed through
			// Utilities.dialogDismiss.
			new UserInformationDialog(_context).show();
			Utilities.dialogDismiss(this);
		} else if (id == R.id.change_password_btn) {
			checkCredentials();
		}
	}

	private void checkCredentials() {
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = passwordInput.getText().toString();
		String confirmNewPassword = confirmPasswordInput.getText().toString();

		// Nothing is checked locally, so empty or mismatched fields are still sent, and the
		// server's reply decides what the player sees.
		showLoadingView();

		UpdatePasswordAPI updatePasswordAPI = new UpdatePasswordAPI(_context, oldPassword, newPassword, confirmNewPassword);
		updatePasswordAPI.setListener(new MessageResponseListener() {
			@Override
			public void onSuccess(String msg) {
				hideLoadingView();
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
				dismiss();
			}

			@Override
			public void onError(String errMsg) {
				hideLoadingView();
				// The dialog stays open on failure, so the typed passwords remain for a retry.
				Toast.makeText(_context, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
		updatePasswordAPI.Request();
	}

	private void showError(EditText editText, String message) {
		editText.setError(message);
		editText.requestFocus();
	}

}
