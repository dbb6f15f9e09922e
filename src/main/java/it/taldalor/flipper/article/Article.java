/*
 * Builds the whole screen in code. It reads the serialized article list from the Intent, wraps it
 * in a ViewPager whose adapter creates one scrollable title, author and text view per article, and
 * opens on the article whose id matches the requested one.
 */
package it.taldalor.flipper.article;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the articles of a page as text, one per swipe, starting from the tapped one
 * ("first_article_id" in "article_list").
 */
public class Article extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked because getSerializableExtra returns only Serializable; a missing
        // extra becomes an empty list, so the pager shows no page.
        @SuppressWarnings("unchecked")
        List<it.taldalor.db.models.Article> articles = (ArrayList<it.taldalor.db.models.Article>) getIntent().getSerializableExtra("article_list");
        if (articles == null) articles = new ArrayList<>();
        // The default -1 matches no id, so the pager stays on item 0.
        int firstArticleId = getIntent().getIntExtra("first_article_id", -1);

        ViewPager pager = new ViewPager(this);
        // A generated id lets the ViewPager save and restore its current item, since views without
        // an id keep no state.
        pager.setId(View.generateViewId());
        pager.setAdapter(new ArticleAdapter(articles));
        // The loop does not stop at the first match, so the last match wins: ids [7, 3, 7] with
        // first_article_id 7 open item 2.
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId() == firstArticleId) pager.setCurrentItem(i, false);
        }
        setContentView(pager);
    }

    private static class ArticleAdapter extends PagerAdapter {

        private final List<it.taldalor.db.models.Article> articles;

        ArticleAdapter(List<it.taldalor.db.models.Article> articles) {
            this.articles = articles;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            it.taldalor.db.models.Article article = articles.get(position);
            LinearLayout content = new LinearLayout(container.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels; at density 2.0 the padding is 32 px, and the cast
            // truncates any fraction.
            int padding = (int) (16 * container.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);

            TextView title = new TextView(container.getContext());
            // Title and text are parsed as HTML and the author is shown as plain text; a null
            // field becomes empty.
            title.setText(article.getTitle() != null ? Html.fromHtml(article.getTitle(), Html.FROM_HTML_MODE_LEGACY) : "");
            title.setTextSize(22);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            TextView author = new TextView(container.getContext());
            author.setText(article.getAuthor() != null ? article.getAuthor() : "");
            TextView text = new TextView(container.getContext());
            text.setText(article.getText() != null ? Html.fromHtml(article.getText(), Html.FROM_HTML_MODE_LEGACY) : "");
            text.setTextSize(17);
            content.addView(title);
            content.addView(author);
            content.addView(text);

            ScrollView scroll = new ScrollView(container.getContext());
            scroll.addView(content);
            // The adapter must add the page view to the container and return a key. The key is the
            // ScrollView itself, which is why isViewFromObject compares by identity and
            // destroyItem removes that same view.
            container.addView(scroll);
            return scroll;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
