/*
 * Shows the outcome of a registration request and then sends the user back along the navigation
 * graph. onCreate reads the "RESULT" string from the fragment arguments, and onCreateView inflates
 * fragment_result_register. onViewCreated binds the text and OK button, fills in the failure text
 * when the message is non-empty, and registers a back-press handler. The OK button and the system
 * back press both go through navigateBack, so the two exits behave the same.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ResultRegisterFragment extends Fragment {

    private String resultMessage;
    private HashMap viewCache;

    public TextView resultText;
    public Button okayButton;


    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Pops the back stack down to pop_up_destination, which stays on the stack because inclusive
     * is false, then navigates to back_destination; throws NullPointerException when the fragment
     * has no FragmentManager.
     */
    public final void navigateBack() {
        FragmentManager fragmentManager = this.getFragmentManager();
        if(fragmentManager == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            fragmentManager.beginTransaction().remove(this);
            NavController controller = NavHostFragment.findNavController(this);
            NavOptions.Builder builder = new NavOptions.Builder();
            builder.setPopUpTo(IdResources.pop_up_destination, false);
            controller.navigate(IdResources.back_destination, null, builder.build());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View textView = view.findViewById(IdResources.result_txt);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.findViewById(R.id.result_txt)");
        this.resultText = (TextView)textView;
        View okayButton = view.findViewById(IdResources.okay_btn);
        Intrinsics.checkExpressionValueIsNotNull(okayButton, "view.findViewById(R.id.okay_btn)");
        Button btnView = (Button)okayButton;
        this.okayButton = btnView;
        if(btnView != null) {
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) { ResultRegisterFragment.this.navigateBack(); }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("okayBtn");
            throw null;
        }

        // A missing "RESULT" argument leaves resultMessage null and makes this throw, so callers
        // must pass the key; an empty string leaves the layout's own text untouched.
        CharSequence message = this.resultMessage;
        if(message == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            if(message.length() > 0) {
                TextView tView = this.resultText;
                if(tView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultText");
                    throw null;
                }

                // For a RESULT of "timeout" the text reads: Your registration request failed:
                // "<timeout>".
                tView.setText("Your registration request failed: \"<" + this.resultMessage + ">\"");
            }

            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    ResultRegisterFragment.this.navigateBack();
                }
            };
            ComponentActivity activity = this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            // Tying the callback to the view lifecycle owner removes it when the view is
            // destroyed, so a recreated view does not stack a second handler.
            activity.getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), callback);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            arguments.getString("RESULT");
        }

        Bundle resultArguments = this.getArguments();
        // Read in onCreate so the message is ready before onViewCreated uses it.
        resultMessage = resultArguments != null ? resultArguments.getString("RESULT") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return inflater.inflate(LayoutIds.fragment_result_register, container, false); }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache, if one was created, when the view goes away.
        this.clearViewCache();
    }
}
