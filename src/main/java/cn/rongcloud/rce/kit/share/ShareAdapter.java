/*
 * RecyclerView adapter showing one row per Conversation with its title and a portrait loaded
 * through RceGlideManager. The list is held by reference, so a caller can mutate its own list and
 * notify, or swap it with refresh. refreshItem redraws one row after a conversation's fields
 * change. Clicks and long clicks go to an optional listener with the holder's current adapter
 * position.
 */
package cn.rongcloud.rce.kit.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.glide.RceGlideManager;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 分享目标会话列表：头像与标题
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Both methods receive the clicked row view and its adapter position at the moment of the
     * click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Not copied: the adapter reads the caller's list directly, so changes to it need a notify
     * call.
     */
    private List<Conversation> conversations;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(List<Conversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void refresh(List<Conversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public void refreshItem(Conversation conversation) {
        // indexOf compares with equals; a conversation not in the list is ignored without a
        // redraw.
        int position = conversations.indexOf(conversation);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rce_item_share_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.title.setText(conversation.getConversationTitle());
        // Title and portrait are set on every bind, so a recycled row never keeps the previous
        // conversation's values.
        RceGlideManager.getInstance().loadPortrait(conversation.getPortraitUrl(), holder.portrait, R.drawable.rce_default_portrait);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than at bind time, so it stays
                    // correct after rows move.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Keeps the two child views so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView portrait;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.rce_share_portrait);
            title = itemView.findViewById(R.id.rce_share_title);
        }
    }
}
