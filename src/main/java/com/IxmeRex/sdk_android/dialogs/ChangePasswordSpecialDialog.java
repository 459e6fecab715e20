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
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.UpdateForgotPasswordAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.enums.BackScreenType;

/**
 * Full-screen dialog that sets a new password after a forgotten-password code check, taking the
 * new password twice. The code itself is not typed here: it comes from the package-visible
 * verifyCode field, which the opener has to fill before the player submits. The visible back
 * button reopens VerifyCodeDialog in its forgot-password mode. The change button sends the code
 * and both strings to UpdateForgotPasswordAPI. Success shows the server's message and then shows
 * LoginDialog in place of this one; an error shows the message and keeps the dialog open.
 */
public class ChangePasswordSpecialDialog extends CustomDialog implements View.OnClickListener {

	private final Context _context;

	/**
	 * Package-visible so the opener can set it. While it is null, submitting does nothing: no
	 * loading view and no request.
	 */
	String verifyCode = null;

	private EditText passwordInput;
	private EditText confirmPasswordInput;

	public ChangePasswordSpecialDialog(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent and full screen so the root view spans the display. Not cancelable, so only
		// the buttons and the root touch listener close it.
		setContentView(R.layout.activity_change_password_special);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(false);

		onInitialization();
	}

	private void onInitialization() {
		ImageButton closeBtn = findViewById(R.id.close_image_btn);
		// Hidden but still laid out, so the player leaves this screen through the back button; the
		// click branch for it just dismisses.
		closeBtn.setVisibility(View.INVISIBLE);
		closeBtn.setOnClickListener(this);

		ImageButton backBtn = findViewById(R.id.back_image_btn);
		backBtn.setOnClickListener(this);

		passwordInput = findViewById(R.id.password_input);
		confirmPasswordInput = findViewById(R.id.confirm_password_input);

		AppCompatButton changePasswordBtn = findViewById(R.id.change_password_btn);
		changePasswordBtn.setOnClickListener(this);

		// An ACTION_UP outside the root's visible rectangle is consumed with no change. Any other
		// event reaching the root closes the dialog and is left unconsumed by returning false.
		findViewById(R.id.MainRoot).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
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
		if (id == R.id.close_image_btn) {
			dismiss();
		} else if (id == R.id.back_image_btn) {
			// Passes FORGOT_PASSWORD_DIALOG so the verify screen knows which screen its own back
			// button leads to. It is shown before this dialog is closed.
			new VerifyCodeDialog(_context, BackScreenType.FORGOT_PASSWORD_DIALOG).show();
			Utilities.dialogDismiss(this);
		} else if (id == R.id.change_password_btn) {
			checkCredentials();
		}
	}

	private void checkCredentials() {
		String newPassword = passwordInput.getText().toString();
		String confirmNewPassword = confirmPasswordInput.getText().toString();

		// The check comes before showLoadingView, so an early return never leaves a loading view
		// up with no callback to hide it.
		if (verifyCode == null) {
			return;
		}

		showLoadingView();

		UpdateForgotPasswordAPI updateForgotPasswordAPI = new UpdateForgotPasswordAPI(_context, verifyCode, newPassword, confirmNewPassword);
		updateForgotPasswordAPI.setListener(new MessageResponseListener() {
			@Override
			public void onSuccess(String msg) {
				hideLoadingView();
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
				// After a reset, the player is sent to sign in with the new password, and this
				// dialog is closed after the login screen is shown.
				new LoginDialog(_context).show();
				dismiss();
			}

			@Override
			public void onError(String errMsg) {
				// Both callbacks hide the loading view first, because each submit shows it exactly
				// once.
				hideLoadingView();
				Toast.makeText(_context, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
		updateForgotPasswordAPI.Request();
	}

	private void showError(EditText editText, String message) {
		editText.setError(message);
		editText.requestFocus();
	}

}
