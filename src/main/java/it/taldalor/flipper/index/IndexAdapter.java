/*
 * Binds article rows to list items, using the HTML-stripped content as the title and the page
 * string as the number. Each time a row is bound, its item view gets a click handler that passes
 * that row's page string to the listener given to the constructor.
 */
package it.taldalor.flipper.index;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.models.articles.ArticleData;
import it.taldalor.sfogliatore.R;

import java.util.ArrayList;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {
  /**
   * Each IndexAdapter uses the listener given to its own constructor.
   */
  private OnItemClickListener mListener;
  /**
   * Holds the caller's list by reference. Nothing here calls notifyDataSetChanged, so later
   * changes to the list are not signalled by this class.
   */
  ArrayList<ArticleData> mIndexList;

  public IndexAdapter(ArrayList<ArticleData> sectionList, OnItemClickListener listener) {
    mIndexList = sectionList;
    mListener = listener;
  }

  @NonNull
  @Override
  public IndexAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_index_item, parent, false);
    ViewHolder h = new ViewHolder(view);
    return h;
  }

  @Override
  public void onBindViewHolder(IndexAdapter.ViewHolder holder, int i) {
    // Html.fromHtml followed by toString drops the markup. The content must be non-null, which
    // Index guarantees by filtering.
    holder.indexTitle.setText(Html.fromHtml(mIndexList.get(i).getContent()).toString());
    holder.indexNum.setText(mIndexList.get(i).getPage());
    // Rebinding on every call replaces the recycled holder's old click handler, so a tap always
    // reports the row currently shown.
    holder.bind(mListener, mIndexList.get(i).getPage());
  }

  @Override
  public int getItemCount() {
    return mIndexList.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView indexTitle, indexNum;

    public ViewHolder(View view) {
      super(view);
      indexTitle = view.findViewById(R.id.index_item_name);
      indexNum = view.findViewById(R.id.index_page_num);
    }

    public void bind(final OnItemClickListener listener, final String id) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(id);
        }
      });
    }
  }

  public interface OnItemClickListener {
    /**
     * Receives the page string of the tapped row.
     */
    void onItemClick(String Id);
  }

}
