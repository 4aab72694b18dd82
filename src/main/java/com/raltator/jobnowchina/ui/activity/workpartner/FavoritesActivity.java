/*
 * Lists the current user's favorites from the server and offers send, view, edit and delete on
 * each one. favItems is shared by reference with the nested Adapter, so load and delFav change it
 * in place and then call notifyDataSetChanged. Adding and editing open EditFavoritesActivity with
 * request code 119, and a RESULT_OK reply reloads the list. Sending returns the chosen item to the
 * caller under "Favorite" and finishes.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.VolleyManager;
import com.raltator.jobnowchina.model.FavoriteItem;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity implements XRecyclerView.OnItemClickListener<FavoriteItem>{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        setTitle(R.string.favorites);

        // The list is created before the adapter because the adapter keeps this same reference.
        favItems = new ArrayList<>();
        getTitleBar().setRightButtonText("添加");

        RecyclerView recyclerView = (RecyclerView) getView(R.id.recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        mAdapter = new Adapter(this, favItems, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        startActivityForResult(new Intent(FavoritesActivity.this, EditFavoritesActivity.class), 119);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list reloads every time the window attaches.
        load();
    }

    void load(){
        showLoading();
        new JSHttp().post("/favorites/getFavoritesListByUid", Resp.FavResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                Resp.FavResp fav_resp = (Resp.FavResp) response;
                if(fav_resp.success) {
                    // The list is cleared and refilled rather than reassigned, because the adapter
                    // holds the original list object.
                    favItems.clear();
                    favItems.addAll(fav_resp.favoriteItems);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(final FavoriteItem item, int position) {
        // The index "which" follows this array's order: 0 send, 1 view, 2 edit, 3 delete.
        new AlertDialog.Builder(this).setItems(new CharSequence[]{"发送", "查看", "编辑", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        sendItem(item);
                        break;
                    case 1:
                        viewItem(item);
                        break;
                    case 2:
                        editItem(item);
                        break;
                    case 3:
                        deleteItem(item);
                        break;
                }

            }
        }).show();
    }



    void viewItem(FavoriteItem item){
        Intent intent = new Intent(this, FavoriteDetailActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    void sendItem(FavoriteItem item){
        Intent intent = new Intent();
        // The item goes back to the caller through the result intent, and this screen closes.
        intent.putExtra("Favorite", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    void deleteItem(FavoriteItem item){
        delFav(item);
    }

    void editItem(FavoriteItem item){
        Intent intent = new Intent(this, EditFavoritesActivity.class);
        intent.putExtra("item", item);
        // Request code 119 matches the one used for adding, so both share the reload in
        // onActivityResult.
        startActivityForResult(intent, 119);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == 119) {
            load();
        }
    }

    private void delFav(final FavoriteItem item){
        JSHttp http = new JSHttp();
        // The item is deleted by id; on success the same object is removed from the local list,
        // with no reload.
        http.putToBody("id", item.getId());
        http.post("/favorites/deleteFavorites", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                try {
                    if (response.success) {
                        favItems.remove(item);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        toast(response.msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * Only the inflater built from this context is used when views are created.
         */
        WeakReference<Context> mContextRef;
        private LayoutInflater mInflater;
        private List<FavoriteItem> items;
        XRecyclerView.OnItemClickListener<FavoriteItem> listener;

        public Adapter(Context mContextRef, List<FavoriteItem> items, XRecyclerView.OnItemClickListener<FavoriteItem> l){
            this.items = items;
            this.listener = l;
            this.mContextRef = new WeakReference<>(mContextRef);
            this.mInflater = LayoutInflater.from(mContextRef);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.view_favorite_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            FavoriteItem fav = items.get(position);
            holder.time.setText(DisplayUtils.formatTime(fav.getTime()));

            if(!TextUtils.isEmpty(fav.getText())){
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(fav.getText());
            }else
                holder.text.setVisibility(View.GONE);

            // The position label is 1-based, so the first row shows "1".
            holder.text_pt.setText(String.valueOf(position + 1));

            String images = fav.getImages();
            // The image is hidden before each bind because holders are reused; only the first URL
            // in the list is loaded.
            holder.img0.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(images)){
                String[] tmp = images.split("\\,");
                if(tmp.length > 0){
                    holder.img0.setVisibility(View.VISIBLE);
                    VolleyManager.getInstance().loadAvatar(tmp[0], holder.img0);
                }
            }
            // The divider shows only when the entry has both text and images.
            holder.view_mid.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(fav.getText()) && !TextUtils.isEmpty(images))
                holder.view_mid.setVisibility(View.VISIBLE);

            // The click handler reads the item from the tag, but it uses the position captured
            // when the row was bound.
            holder.itemView.setTag(fav);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClick((FavoriteItem)v.getTag(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView text_pt;
            public TextView text;
            public TextView time;
            public ImageView img0;
            public View view_mid;

            public ViewHolder(View v) {
                super(v);
                // Looks up the row's label, text, time, first-image and divider views once, so
                // binds do not search again.
                text_pt = (TextView) v.findViewById(R.id.postion);
                text = (TextView) v.findViewById(R.id.textView);
                time= (TextView) v.findViewById(R.id.time);
                img0 = (ImageView) v.findViewById(R.id.imageView0);
                view_mid = v.findViewById(R.id.view_mid);
            }
        }
    }


    /**
     * Assigned in onCreate before the adapter is built; load and delFav read these fields.
     */
    List<FavoriteItem> favItems ;
    Adapter mAdapter;

}
