/*
 * Fills a RecyclerView with a list of file names, one text row per name, and opens the tapped file
 * through the LoginController in a fixed folder. The list and controller are held by reference,
 * not copied, so the caller's later edits to the list show once the adapter is notified. Rows are
 * inflated from legal_info_item in onCreateViewHolder, and onBindViewHolder sets the text and
 * click handling each time a row is reused.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;

import com.obvotec.mileren.mileren.LoginFlow.LoginController;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class LegalInfoAdapter extends RecyclerView.Adapter<LegalInfoAdapter.ItemViewHolder> {

    private LoginController loginController;
    private ArrayList<String> items;
    // The folder the names are in: "legal-info", or "user-info" for the account screen.
    private final String folder;

    /**
     * Two-argument form for when no folder is given; it defaults to "legal-info".
     */
    public LegalInfoAdapter(LoginController loginController, ArrayList<String> items) {
        this(loginController, items, "legal-info");
    }

    public LegalInfoAdapter(LoginController loginController, ArrayList<String> items, String folder) {
        super();
        this.folder = folder;
        Intrinsics.checkParameterIsNotNull(loginController, "loginController");
        Intrinsics.checkParameterIsNotNull(items, "items");

        this.loginController = loginController;
        this.items = new ArrayList<>();
        this.items = items;
    }


    public final ArrayList<String> getItems() { return items; }

    public final LoginController getLoginController() { return loginController; }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView itemText = holder.getItemText();
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row opens its current name; the captured position refers to the list as it
        // was at bind time.
        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginController controller = getLoginController();
                Object item = items.get(position);
                Intrinsics.checkExpressionValueIsNotNull(item, "items[position]");
                // For items ["Terms", "Privacy"] and the default folder, tapping row 1 calls
                // openUserFile("legal-info", "Privacy").
                controller.openUserFile(folder, (String)item);
            }
        });
        itemText.setText(items.get(position));
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public LegalInfoAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so its layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.legal_info_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new LegalInfoAdapter.ItemViewHolder(v);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemText;

        public final TextView getItemText() { return itemText; }

        public ItemViewHolder(View v) {
            super(v);
            Intrinsics.checkParameterIsNotNull(v, "v");
            // The text view is looked up once per holder and reused on every bind.
            View textView = v.findViewById(IdResources.item_txt);
            Intrinsics.checkExpressionValueIsNotNull(textView, "v.findViewById(R.id.item_txt)");
            this.itemText = (TextView)textView;
        }
    }


}
