package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;

import java.util.TreeSet;

/**
 * The order in which the PDF backgrounds of a document are rendered ahead on large displays: one
 * request per spread with a PDF background, in reading order. The reader sets the current request
 * to the page shown, and the requests after it become the pending ones.
 */
public final class RenderingService {

    /**
     * Created lazily and shared across documents. prepare resets its state for each document.
     */
    private static RenderingService instance;

    /**
     * All requests of the document, in reading order.
     */
    public TreeSet<RenderRequest> requests = new TreeSet<RenderRequest>();

    /**
     * The request of the page shown.
     */
    public RenderRequest currentRequest;

    /**
     * The requests from the page shown on, or null when none is left.
     */
    public TreeSet<RenderRequest> pendingRequests;

    private RenderingService() {
    }

    public static synchronized RenderingService getInstance() {
        if (instance == null) {
            instance = new RenderingService();
        }
        return instance;
    }

    /**
     * Lists a request for each page of the document whose first background is a PDF.
     */
    public void prepare(Context context, AVEDocument document) {
        // Cleared so that requests, current and pending state from a previous document do not
        // remain.
        this.requests.clear();
        this.currentRequest = null;
        this.pendingRequests = null;
        LayoutDescription layout = document.getBestLayout(context);
        for (Article article : document.getArticles()) {
            for (Page page : article.getLayout(layout).getPages()) {
                // Only the first background element is checked. A PDF later in the list gets no
                // request.
                if (page.getBackgroundElements().size() > 0
                        && page.getBackgroundElements().get(0) instanceof LEBackgroundPDFDescription) {
                    // A TreeSet keeps one request per compareTo key. Requests equal in article,
                    // page index, level, row and column count as one.
                    this.requests.add(new RenderRequest(null, page,
                            (LEBackgroundPDFDescription) page.getBackgroundElements().get(0), 0, 0, 0));
                }
            }
        }
    }

    /**
     * The rendering of a tile of a page's PDF background, at a level and position; ordered by
     * article, page in article, level, row and column.
     */
    public final class RenderRequest implements Comparable<RenderRequest> {
        public final Object target;
        public final Page page;
        public final LEBackgroundPDFDescription description;
        public final int level;
        public final int row;
        public final int column;

        /**
         * @param target What receives the rendering, or null for a position key.
         */
        public RenderRequest(Object target, Page page, LEBackgroundPDFDescription description, int level, int row,
                int column) {
            this.target = target;
            this.page = page;
            this.description = description;
            this.level = level;
            this.row = row;
            this.column = column;
        }

        @Override
        public int compareTo(RenderRequest other) {
            // Target and description are not compared, so requests that differ only in those are
            // equal. For example, article 1 page 3 sorts before article 2 page 0.
            int[] mine = {this.page.getArticleIndex(), this.page.getIndexInArticle(), this.level, this.row, this.column};
            int[] theirs = {other.page.getArticleIndex(), other.page.getIndexInArticle(), other.level, other.row,
                    other.column};
            for (int i = 0; i < mine.length; i++) {
                if (mine[i] != theirs[i]) {
                    // An explicit comparison rather than a subtraction, which could overflow for
                    // large values.
                    return mine[i] < theirs[i] ? -1 : 1;
                }
            }
            return 0;
        }
    }
}
