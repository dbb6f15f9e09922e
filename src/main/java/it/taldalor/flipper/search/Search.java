/*
 * Builds a search field above a result list, wires it to the same search-as-you-type helper the
 * bottom sheet uses, and returns the tapped result to the caller. The SQLite path comes from the
 * version folder of the timone parcelable. Each text change replaces the adapter's list, and a tap
 * reads the row at that position from the adapter's current list.
 */
package it.taldalor.flipper.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.db.models.Favorite;
import it.taldalor.models.timone.Timone;
import it.taldalor.utils.ItemClickSupport;

import java.util.LinkedList;

/**
 * Full-screen search over the issue's articles (the "timone" extra). A tapped result finishes
 * with RESULT_OK, its 1-based page under "PAGE" and its article under "ARTICLE_ID".
 */
public class Search extends AppCompatActivity {

    private BottomSheetSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the "timone" parcelable, which is dereferenced on the
        // next line.
        Timone timone = getIntent().getParcelableExtra("timone");
        final String pathSQLite = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchText = new EditText(this);
        searchText.setSingleLine(true);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BottomSheetSearchAdapter(new LinkedList<Favorite>(), timone.getIssue().getCode());
        list.setAdapter(adapter);
        layout.addView(searchText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list all the space left below the field.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        BottomSheetSearch.searchAsTyped(searchText, adapter, pathSQLite);

        ItemClickSupport.Companion.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Reads from the list the adapter holds now, which searchAsTyped replaces on each
                // edit.
                Favorite favorite = adapter.getSearchList().get(position);
                Intent data = new Intent();
                data.putExtra("PAGE", favorite.getPage());
                data.putExtra("ARTICLE_ID", favorite.getArticleId());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
