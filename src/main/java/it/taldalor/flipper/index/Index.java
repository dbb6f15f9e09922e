/*
 * Loads the edition's articles over the network when the screen is created and shows those with
 * type id "2" and non-null content in a vertical list through IndexAdapter. The Parcelable
 * "timone" extra must be in the launching Intent, because getIndex reads the edition id from it
 * straight after the views are set up. Tapping a row sets RESULT_OK with that row's page string
 * and finishes. The close button and the back key finish without setting a result.
 */
package it.taldalor.flipper.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.taldalor.db.models.Section;
import it.taldalor.models.articles.ArticleData;
import it.taldalor.models.articles.ArticlesResponse;
import it.taldalor.models.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utils.NetworkUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the edition's articles as an index. Choosing a row finishes with RESULT_OK and
 * the row's page string under SELECTED_PAGE.
 */
public class Index extends Activity {

  /**
   * Key under which the chosen row's page string is put into the result Intent.
   */
  public static final String SELECTED_PAGE = "selected_page";
  public static final int REQUEST_CODE = 109;
  private static final String TAG = "Section";
  private ImageView btn_close;
  private RecyclerView mRecyclerView;
  private Timone timone;
  private List<ArticleData> indexDataList;
  private IndexAdapter indexAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_index);

    mRecyclerView = findViewById(R.id.index_list);
    btn_close = findViewById(R.id.btn_close);

    btn_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fade starts on the button itself just before the activity is finished.
        v.startAnimation(AnimationUtils.loadAnimation( v.getContext(), R.anim.abc_fade_in));
        chiudiMaschera();
      }
    });
    mRecyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
    mRecyclerView.setLayoutManager(layoutManager);

    // Must be non-null, since getIndex dereferences it at once to build the request path.
    timone = getIntent().getParcelableExtra("timone");
    getIndex();
  }

  public void getIndex() {
    // The edition id becomes the middle path segment, so an id of 42 gives the relative URL
    // "edition/42/articles".
    String code = timone.getEdition().getId().toString();
    try {
      String url = "edition/@EDITION/articles".replace("@EDITION", code);
      Gson gson = new Gson();
      // If this throws IOException, the catch below only prints the trace, so no adapter is set
      // and the list stays empty.
      String result = NetworkUtility.get(url);
      ArticlesResponse articlesResponse = gson.fromJson(result, ArticlesResponse.class);
      // Gson returns null for an empty body, in which case no adapter is set and the exit
      // transition below is still applied.
      if (articlesResponse != null) {
        indexDataList = articlesResponse.getArticles();
        ArrayList<ArticleData> newSectionDataList = new ArrayList<>();
        // The type id is compared as a string. Rows without content are dropped because
        // IndexAdapter parses the content as HTML for the title.
        for (ArticleData articleData : indexDataList) {
          if (articleData.getTypeId().equals("2") && articleData.getContent() != null)
            newSectionDataList.add(articleData);
        }

        indexAdapter = new IndexAdapter(newSectionDataList, new IndexAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(String id) {
            Intent i = new Intent();
            i.putExtra(Index.SELECTED_PAGE, id);
            setResult(Activity.RESULT_OK, i);
            finish();
          }
        });
        mRecyclerView.setAdapter(indexAdapter);

      }
      // Runs whether or not a response was parsed, as long as no IOException occurred.
      this.overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    chiudiMaschera();
  }

  /**
   * No setResult here, so the caller receives the default cancelled result; the transition is set
   * after finish so it applies to this exit.
   */
  private void chiudiMaschera() {
    finish();
    this.overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
  }

  /**
   * Keeps the first Section seen for each name, in input order; names A, B, A give the first A and
   * then B. Lookup is a linear contains on a list, so cost grows with the square of the input
   * size.
   */
  private ArrayList<Section> getUniqueSectionsByName(ArrayList<Section> sections) {
    ArrayList<Section> uniqueList = new ArrayList<Section>();
    ArrayList<String> sectionNomi = new ArrayList<String>();
    for (Section section : sections) {
      if (!sectionNomi.contains(section.getSectionName())) {
        sectionNomi.add(section.getSectionName());
        uniqueList.add(section);
      }
    }
    return uniqueList;
  }
}
