/*
 * Adapter for a list whose rows each show a text from mList and an image from imgList at the same
 * index, the image loaded through Glide. The row count comes from mList alone, so imgList must be
 * at least as long or binding throws IndexOutOfBoundsException. A click or long click on a row's
 * recycleviewitemImageView2 view goes to the OnItemClickListener with the row index. This happens
 * only for rows bound after that listener is set.
 */
package cn.galvitra.plauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter{
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public interface OnClickListener {
        void setSelectedNum(int num);
    }

    private OnItemClickListener onItemClickListener;
    private List<String> mList;

    private List<String> imageList;

    private Context context;
    /**
     * Each MyViewHolder constructor overwrites this package field. It therefore holds the image
     * view of the most recently created holder, not of any particular row.
     */
    ImageView recycleviewitemImageView1;
    private RelativeLayout recycleviewitemImageView2;

    private String[] imgicon={"1","2","3"};

    private List<String> imgList;

    public RecyclerViewAdapter(Context context, List<String> mList, List<String> imgList) {
        this.context = context;
        this.mList = mList;
        this.imgList = imgList;
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view= LayoutInflater.from(context).inflate(R.layout.recycleview_item,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        MyViewHolder myViewHolder= (MyViewHolder) viewHolder;
        // i is the position at bind time. The listeners below capture it and report that index
        // until the row is bound again.
        myViewHolder.tv.setText(mList.get(i));

        // Each imgList entry is given to Glide as a String model, and loaded into this row's image.
        String imageName = imgList.get(i);
        Glide.with(context).load(imageName).into((ImageView) myViewHolder.itemView.findViewById(R.id.recycleviewitemImageView1));


        // When no listener has been set, no handlers are attached. Rows bound before
        // setOnItemClickListener stay unclickable until they are rebound.
        if(onItemClickListener!=null){
            ((MyViewHolder) viewHolder).recycleviewitemImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(myViewHolder.recycleviewitemImageView2,i);
                    recycleviewitemImageView2 = view.findViewById(R.id.recycleviewitemImageView2);

                }
            });

            ((MyViewHolder) viewHolder).recycleviewitemImageView2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemClickListener.onItemLongClick(myViewHolder.recycleviewitemImageView2,i);
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver a normal click when the finger lifts.
                    return false;
                }
            });

        }

    }


    //获得要显示数据的条数
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Size of the image list, which may differ from getItemCount. RecyclerView itself uses only
     * getItemCount.
     */
    public int getItemCount1() {
        return imgList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv;

        /**
         * Typed as a plain View, it is the row's click target.
         */
        View recycleviewitemImageView2;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_item);
            recycleviewitemImageView2=itemView.findViewById(R.id.recycleviewitemImageView2);
            recycleviewitemImageView1=itemView.findViewById(R.id.recycleviewitemImageView1);

        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        this.onItemClickListener=onItemClickListener;
    }

    private Resources getResources() {
        return getResources();
    }
}
