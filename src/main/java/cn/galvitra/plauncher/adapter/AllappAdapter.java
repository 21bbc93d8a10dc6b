/*
 * Shows the launchable activities in a list of ResolveInfo entries and starts the one tapped. Each
 * bind loads the icon and label through the context's PackageManager. The click handler builds an
 * explicit launcher intent from the entry's activityInfo package and class name.
 */
package cn.galvitra.plauncher.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.R;

import java.util.List;

public class AllappAdapter extends RecyclerView.Adapter<AllappAdapter.ViewHolder> {
    private final List<ResolveInfo>  mList;
    private final Context  mContext;
    public AllappAdapter(List<ResolveInfo> mList,Context ctx) {
        this.mList = mList;
        this.mContext = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the inflated item's own layout_ attributes are not applied, and
        // RecyclerView gives it default layout params instead.
        View view = View.inflate(parent.getContext(), R.layout.allapp_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mIcon.setImageDrawable(mList.get(position).loadIcon(mContext.getPackageManager()));
        holder.mTitle.setText(mList.get(position).loadLabel(mContext.getPackageManager()));
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);//设置Intent动作
            intent.addCategory(Intent.CATEGORY_LAUNCHER);//设置Intent种类
            //设置组件
            ComponentName cn = new ComponentName(mList.get(position).activityInfo.packageName
                    , mList.get(position).activityInfo.name);
            intent.setComponent(cn);//设置组件
            // NEW_TASK is required when mContext is not an Activity. Together with
            // RESET_TASK_IF_NEEDED, an app task that is already running is brought to the front as
            // a launch from the home screen would.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);//打开APP
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never indexes into it.
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iv);
            mTitle = itemView.findViewById(R.id.tv);
        }
    }
}
