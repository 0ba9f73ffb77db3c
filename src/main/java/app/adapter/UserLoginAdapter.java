/*
 * Shows user records as selectable login rows in a RecyclerView. onCreateViewHolder inflates the
 * row layout, and the view holder looks up its three text views once. onBindViewHolder then fills
 * them from the record at that position. It picks the badge background and icon by whether the
 * user is an admin, highlights the row whose index equals selectedPosition, and attaches a new
 * click listener for that row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.R;

import java.util.List;

import app.listeners.ActionClickListener;

import app.model.UserRecord;

public final class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.UserLoginViewHolder> {
    /**
     * Adapter positions start at 0, so -1 matches no row and nothing is highlighted until this
     * field is changed.
     */
    public int selectedPosition = -1;
    public final List<UserRecord> items;
    public final OnUserLoginListener listener;

    public interface OnUserLoginListener {}

    public UserLoginAdapter(List<UserRecord> items, OnUserLoginListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final UserLoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_login, parent, false);
        return new UserLoginViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(UserLoginViewHolder holder, int position) {
        UserRecord user = items.get(position);
        holder.usernameView.setText(user.username);
        holder.roleBadgeView.setText(user.role);

        // Both branches set the badge background and the icon, so a recycled holder never keeps
        // the previous user's look.
        if (user.isAdmin()) {
            holder.roleBadgeView.setBackgroundResource(R.drawable.bg_btn_param);
            holder.iconView.setText("👑");
        } else {
            holder.roleBadgeView.setBackgroundResource(R.drawable.bg_btn_famille);
            holder.iconView.setText("👤");
        }

        // Each branch sets the row background for the same reason, so a recycled view drops an old
        // highlight.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.bg_famille_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_user_icon);
        }

        // A new listener is set on every bind, so a recycled view refers to the user now bound to
        // it rather than the one it showed before.
        holder.itemView.setOnClickListener(new ActionClickListener(
                this, holder, user, 2));
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so onBindViewHolder and its items.get call are never
        // reached for it.
        return items == null ? 0 : items.size();
    }

    public static final class UserLoginViewHolder extends RecyclerView.ViewHolder {
        public final TextView iconView;
        public final TextView usernameView;
        public final TextView roleBadgeView;

        public UserLoginViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.tvIcone);
            usernameView = view.findViewById(R.id.tvUsername);
            roleBadgeView = view.findViewById(R.id.tvRoleBadge);
        }
    }
}
