package viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;

/**
 * A row of the picture menu: read the QR codes, open the picture, cancel.
 */
public class PictureMenuHolder extends RecyclerView.ViewHolder {

    /** A button that is dimmed and cannot be pressed while its work goes on. */
    public static class LoadingButton extends AppCompatButton {

        /**
         * The two-argument constructor is the one used when the button is inflated from a layout.
         */
        public LoadingButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void startLoading() {
            // Disabled so that presses do nothing, and half transparent to show that.
            setEnabled(false);
            setAlpha(0.5f);
        }

        public void stopLoading() {
            setEnabled(true);
            // Always goes back to full opacity, whatever alpha the layout set.
            setAlpha(1f);
        }
    }

    public final LoadingButton qrCodeButton;
    public final Button openImageButton;
    public final Button cancelButton;

    public PictureMenuHolder(@NonNull View view) {
        super(view);
        // The layout's btn_qrcode must be a LoadingButton, or this assignment throws a
        // ClassCastException. A missing id leaves the field null.
        qrCodeButton = view.findViewById(R.id.btn_qrcode);
        openImageButton = view.findViewById(R.id.btn_open_image);
        cancelButton = view.findViewById(R.id.btn_cancel);
    }
}
