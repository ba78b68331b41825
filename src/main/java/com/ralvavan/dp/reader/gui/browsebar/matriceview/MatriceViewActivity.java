/*
 * Shows every page of a document in a scrollable grid and returns the tapped position to the
 * caller. onCreate gets the document and an optional description from ActivityExtraReference, then
 * picks a cell width and cell class by device type. buildUI, update and setPosition must run in
 * this order: the grid and adapter must exist before pages are added, and the page list must be
 * filled before the current page can be found. The static WIDTH_GRID_ITEM and
 * MatricePageGridItem.selectedPageIndex are the shared state read by the grid cells.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * View in Overview mode, showing the pages in a grid. Just be sure to declare
 * {@link com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity}
 * as an <activity> in the manifest
 * 
 *
 */
public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Read as a String page index from the launching intent, and written back as an int grid
	 * position in the result.
	 */
	public static final String INTENT_EXTRA_ARTICLE_INDEX = "ArticleID";

    public static final String PARAM_ARTICLE_INDEX = "ArticleID";

	/**
	 * Set in onCreate before any cell exists; cells read it in their constructor for their height.
	 */
	public static int WIDTH_GRID_ITEM = -1;

	private AVEDocument _aveDocument;
	private SpreadScreenViewDescription _desc;
	private GridView _productsGridView;

	private Class<?> _classItem;
	private AFGenAdapter<PageModel> _adapterPages;
	private List<PageModel> _dataPages;

    private String _selectedArticleID;

    /**
     * This method is used to have a default SpreadScreenViewDescription
     *
     * @param context Context
     * @return SpreadScreenViewDescription : default SpreadScreenViewDescription
     */
    public static SpreadScreenViewDescription createDefaultDescription(Context context) {

        SpreadScreenViewDescription spreadScreenViewDescription = new SpreadScreenViewDescription();
        spreadScreenViewDescription.setBackground(context.getResources().getDrawable(AppResources.Drawables.afdpreader_matrice_view_bg));
        ((BitmapDrawable) spreadScreenViewDescription.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return spreadScreenViewDescription;

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Try to get the articleId
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String articleId = intent.getExtras().getString(INTENT_EXTRA_ARTICLE_INDEX);
            _selectedArticleID = articleId;
        }

		// Get the specific infos
		final ActivityExtraReference activityExtraRef = ActivityExtraReference
				.getInstance();
		// Element 0 must be the AVEDocument and element 1 the description, which may be null.
		Object[] extras = activityExtraRef
				.getExtras(MatriceViewActivity.class);

		// Finish if error
		if (extras == null) {
			finish();
			return;
		}

		_aveDocument = (AVEDocument) extras[0];
		_desc = (SpreadScreenViewDescription) extras[1];

        // If description is null, we create default description
        if(_desc == null){
            _desc = createDefaultDescription(this);
        }

        // Phones use 160dp cells of the base class; other devices use 220dp cells with larger
        // caption text.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE) {
			WIDTH_GRID_ITEM = (int) Pixels.convertDipsToPixels(this, 160);
			_classItem = MatricePageGridItem.class;
		} else {
			WIDTH_GRID_ITEM = (int) Pixels.convertDipsToPixels(this, 220);
			_classItem = MatricePageGridItemForTablet.class;
		}

        // Build & remplissage.
		buildUI();

		update();
        setPosition(_selectedArticleID);


	}

	/**
	 * Create the UI
	 */
	protected void buildUI() {
		// The column count adapts to the screen width, and spare space is shared out by stretching
		// columns to at least WIDTH_GRID_ITEM.
		_productsGridView = new GridView(this);
		LinearLayout.LayoutParams lpList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		_productsGridView.setLayoutParams(lpList);
        ViewUtils.setBackgroundDrawable(_productsGridView, _desc.getBackground());

        _productsGridView.setFastScrollEnabled(true);
        _productsGridView.setCacheColorHint(Color.TRANSPARENT);
		_productsGridView.setSelector(android.R.color.transparent);
		_productsGridView.setOnItemClickListener(this);
		_productsGridView.setNumColumns(GridView.AUTO_FIT);
		_productsGridView.setColumnWidth(WIDTH_GRID_ITEM);
		_productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// Création de l'adapter.
		_dataPages = new ArrayList<PageModel>();
		// The adapter creates cells of _classItem and passes each PageModel to their updateModel.
		_adapterPages = new AFGenAdapter<PageModel>(this, _dataPages,
				_classItem);

		// Ajout de l'adapter (particularité de l'AbsListView) !!!
		_productsGridView.setAdapter(_adapterPages);
		setContentView(_productsGridView);
	}

    /**
     * Update UI : fill the activity
     */
	public void update() {
		// Pages are taken from each article's layout for the document's best layout, in article
		// order, so grid positions follow reading order.
		List<PageModel> pageModels = new ArrayList<PageModel>();
		if (_aveDocument != null) {
            LayoutDescription layout = _aveDocument.getBestLayout(this);
            for (Article article : _aveDocument.getArticles()) {
                for (Page page : article.getLayout(layout).getPages()) {
                    pageModels.add(new PageModel(_aveDocument, page, _desc));
				}
			}

            // Appends rather than replaces, so a second call would add every page again.
            _dataPages.addAll(pageModels);
			_adapterPages.notifyDataSetChanged();
		}
	}

    /**
     * Notifies the adapter so visible cells rebind and apply the selection highlight.
     */
    public void setPosition(String pageIndex) {
        MatricePageGridItem.selectedPageIndex = pageIndex;
        _adapterPages.notifyDataSetChanged();
        // Linear search for the first page whose index matches; if none matches, position ends
        // equal to the list size.
        if (_dataPages.size() > 0) {
            int position = 0;
            for (PageModel pageModel : _dataPages) {
                if(pageModel.page.getIndex().equals(pageIndex))
                    break;
                position++;
            }
            _productsGridView.setSelection(position);
        }
    }

    @Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long itemID) {
        // The result carries the tapped grid position, which matches the order built in update.
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_ARTICLE_INDEX, position);
        setResult(RESULT_OK, intent);
        finish();
        // Called right after finish so the closing uses a fade-out instead of the default
        // transition.
        overridePendingTransition(0, android.R.anim.fade_out);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Holds one cell's data; the document and description are the same objects for every page.
     */
    final class PageModel
    {
        public AVEDocument document;
        public Page page;
        public SpreadScreenViewDescription description;

        public PageModel(AVEDocument document, Page page, SpreadScreenViewDescription description) {
            this.document = document;
            this.page = page;
            this.description = description;
        }
    }
}
