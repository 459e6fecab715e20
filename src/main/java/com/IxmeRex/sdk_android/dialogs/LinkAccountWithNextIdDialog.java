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
import com.IxmeRex.sdk_android.apis.UpdateAccountAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;

/**
 * Full-screen dialog that binds the current account to a username and password, taking the
 * password twice. The link button sends the three raw strings to UpdateAccountAPI. It shows the
 * loading view until the listener answers: success toasts the server's message and closes the
 * dialog, and an error toasts it and keeps the fields. The back button returns to
 * UserInformationDialog. A click from close_image_btn would only dismiss.
 */
public class LinkAccountWithNextIdDialog extends CustomDialog implements View.OnClickListener {

	private final Context _context;

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;

	public LinkAccountWithNextIdDialog(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transparent MATCH_PARENT window leaves the panel's look to the layout and lets the
		// root view take touches across the whole screen. setCancelable(false) turns off the back
		// key and the window's outside-touch cancel.
		setContentView(R.layout.activity_link_account);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(false);

		// Views are looked up only after setContentView, since findViewById returns nothing before
		// a layout exists.
		onInitialization();
	}

	private void onInitialization() {
		ImageView backBtn = findViewById(R.id.back_image_btn);
		backBtn.setOnClickListener(this);

		usernameInput = findViewById(R.id.username_input);
		passwordInput = findViewById(R.id.password_input);
		confirmPasswordInput = findViewById(R.id.confirm_password_input);

		AppCompatButton linkAccountBtn = findViewById(R.id.link_account_btn);
		linkAccountBtn.setOnClickListener(this);

		// An ACTION_UP outside the root's visible rectangle returns true and leaves the dialog
		// open. Any other event arriving at the root, the initial ACTION_DOWN included, dismisses
		// it and returns false.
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
			// The previous screen opens before this one is closed through Utilities.dialogDismiss.
			new UserInformationDialog(_context).show();
			Utilities.dialogDismiss(this);
		} else if (id == R.id.link_account_btn) {
			checkCredentials();
		}
	}

	private void checkCredentials() {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		// No local validation: mismatched passwords or an empty username reach the server, and its
		// reply is what the player sees.
		showLoadingView();

		UpdateAccountAPI updateAccountAPI = new UpdateAccountAPI(_context, username, password, confirmPassword);
		updateAccountAPI.setListener(new MessageResponseListener() {
			@Override
			public void onSuccess(String msg) {
				hideLoadingView();
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
				// Success closes only this dialog; no other screen is opened.
				dismiss();
			}

			@Override
			public void onError(String errMsg) {
				// The loading view is hidden on both outcomes, so it never outlives the request.
				hideLoadingView();
				Toast.makeText(_context, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
		updateAccountAPI.Request();
	}

	private void showError(EditText editText, String message) {
		editText.setError(message);
		editText.requestFocus();
	}

}
