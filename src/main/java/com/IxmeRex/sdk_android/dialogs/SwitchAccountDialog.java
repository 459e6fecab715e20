package com.IxmeRex.sdk_android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;

/**
 * Non-cancelable prompt that shows a message and counts down on the switch button. If the countdown
 * runs out, onSwitch runs. If the button is pressed first, GameSDK logs out and back in, and
 * onSwitch is never called.
 */
public class SwitchAccountDialog extends Dialog {

    private CountDownTimer countDownTimer;

    public SwitchAccountDialog(Context context, String message, int countdownSeconds, Runnable onSwitch) {
        super(context);
        setContentView(R.layout.dialog_switch_account);
        setCancelable(false);

        TextView messageText = findViewById(R.id.email_text);
        TextView loadingText = findViewById(R.id.loading_text);
        Button switchBtn = findViewById(R.id.switch_btn);

        // Set the message text
        messageText.setText(message);

        // Initialize the countdown timer
        initializeCountdown(switchBtn, countdownSeconds, onSwitch);

        // Handle button clicks
        switchBtn.setOnClickListener(v -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            dismiss();
            handleAccountSwitch();
        });
    }

    private void initializeCountdown(Button switchBtn, int countdownSeconds, Runnable onSwitch) {
        // The 1000L multiply is done in long, so large second counts cannot overflow int. For
        // example, 5 gives 5000 ms with one tick per second.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000) {
            // This is counted separately from millisUntilFinished. Each tick shows the current
            // value and then decrements it.
            int secondsLeft = countdownSeconds;

            public void onTick(long millisUntilFinished) {
                String buttonText = getContext().getString(R.string.doi_tk) + " (" + secondsLeft-- + " s)";
                switchBtn.setText(buttonText);
            }

            public void onFinish() {
                // dismiss() cancels and clears the timer before onSwitch runs, so the callback
                // runs once per finish.
                dismiss();
                if (onSwitch != null) {
                    onSwitch.run();
                }
            }
        }.start();
    }

    private void handleAccountSwitch() {
        GameSDK gameSDK = GameSDK.getInstance();
        if (gameSDK != null) {
            gameSDK.logout();
            gameSDK.login();
        }
    }


    @Override
    public void dismiss() {
        // dismiss() is reached from onFinish and from the button. Nulling the timer makes a second
        // call skip the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.dismiss();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
