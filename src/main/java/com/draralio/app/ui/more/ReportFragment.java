/*
 * Screen for writing a report: it holds the title and message fields, an image preview box and a
 * send button. Attach, remove-image and send all use ReportClickListener, told apart by the int
 * given with this fragment, and the image picker's result goes to a ResultListener holding the
 * fragment.
 */
package com.draralio.app.ui.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;
import com.draralio.app.ui.common.ResultListener;
import com.google.android.material.textfield.TextInputLayout;

/** Lets the user write a report with an optional attached image. */
public class ReportFragment extends Fragment {
    public TextInputLayout titleLayout;
    public EditText titleInput;
    public EditText messageInput;
    public View imageBox;
    public ImageView imageView;
    public MaterialButton sendButton;
    public byte[] imageBytes;
    /**
     * Registered while the fragment is constructed, as the Activity Result API requires before the
     * fragment is created; GetContent takes a MIME type string when launched and returns the
     * chosen content Uri, or null if the user backs out.
     */
    public final ActivityResultLauncher<String> imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResultListener(10, this));

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report, container, false);
        titleLayout = root.findViewById(R.id.title_layout);
        titleInput = root.findViewById(R.id.title);
        messageInput = root.findViewById(R.id.message);
        imageBox = root.findViewById(R.id.image_box);
        imageView = root.findViewById(R.id.image);
        sendButton = root.findViewById(R.id.btn_send);
        root.findViewById(R.id.btn_attach).setOnClickListener(new ReportClickListener(this, 0));
        root.findViewById(R.id.btn_remove_image).setOnClickListener(new ReportClickListener(this, 1));
        sendButton.setOnClickListener(new ReportClickListener(this, 2));
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.more_report);
    }
}
