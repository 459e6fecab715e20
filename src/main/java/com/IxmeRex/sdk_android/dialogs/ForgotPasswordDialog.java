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
import com.IxmeRex.sdk_android.apis.RequestVerifyCodeAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.enums.BackScreenType;
import com.IxmeRex.sdk_android.models.enums.VerifyCodeType;

/**
 * Full-screen dialog where a player who forgot their password enters an email and asks for a
 * verification code. The agree button sends the raw email to RequestVerifyCodeAPI as a
 * FORGOT_PASSWORD request. On success it opens VerifyCodeDialog, marked to come back here, and
 * closes itself. The back button returns to LoginDialog. Errors show the server's message as a
 * toast and keep the dialog open.
 */
public class ForgotPasswordDialog extends CustomDialog implements View.OnClickListener {

	private final Context _context;

	private EditText emailInput;

	public ForgotPasswordDialog(Context context) {
		super(context);

		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout first, then window settings, then view wiring, because onInitialization looks
		// views up in this layout.
		setContentView(R.layout.activity_forgot_password);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Not cancelable: the back key and the window's own outside-touch handling do nothing, so
		// the buttons and the root listener below decide when it closes.
		setCancelable(false);

		onInitialization();
	}

	private void onInitialization() {
		ImageView backBtn = findViewById(R.id.afp_btn_back);
		backBtn.setOnClickListener(this);

		emailInput = findViewById(R.id.email_input);
		AppCompatButton agreeBtn = findViewById(R.id.agree_btn);
		agreeBtn.setOnClickListener(this);

        // Only an ACTION_UP outside the root's visible rectangle is swallowed without closing.
        // Every other event on the root dismisses the dialog and is passed on as unconsumed.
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
		// A close click only dismisses and opens no other screen, unlike back.
		if (id == R.id.afp_btn_close) {
			dismiss();
		} else if (id == R.id.afp_btn_back) {
			new LoginDialog(_context).show();
			Utilities.dialogDismiss(this);
		} else if (id == R.id.agree_btn) {
			checkCredentials();
		}
	}

	private void checkCredentials() {
		String email = emailInput.getText().toString();

		// The email is not checked here; an empty or malformed address goes to the server, and its
		// error text is shown.
		showLoadingView();

		RequestVerifyCodeAPI requestVerifyCodeAPI = new RequestVerifyCodeAPI(_context, email, VerifyCodeType.FORGOT_PASSWORD);
		requestVerifyCodeAPI.setListener(new MessageResponseListener() {
			@Override
			public void onSuccess(String msg) {
				hideLoadingView();
				// The verify screen is shown before the toast and before this dialog closes.
				new VerifyCodeDialog(_context, BackScreenType.FORGOT_PASSWORD_DIALOG).show();
				Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
				dismiss();
			}

			@Override
			public void onError(String errMsg) {
				hideLoadingView();
				// Only the loading view is removed on failure, so the typed email stays for
				// another attempt.
				Toast.makeText(_context, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
		requestVerifyCodeAPI.Request();
	}

	private void showError(EditText editText, String message) {
		editText.setError(message);
		editText.requestFocus();
	}

}
