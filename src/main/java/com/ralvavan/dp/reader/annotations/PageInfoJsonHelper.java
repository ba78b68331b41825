/*
 * Builds a JSON string for the reader's current page. "globalIndex" comes from SpreadHelper for
 * the page's position in the current spread, and "pageName" is its display caption.
 */
package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageInfoJsonHelper
{

    public static String getPageInfoJson(ReaderView readerView)
    {
        JSONObject pageInfo = new JSONObject();
        try
        {
            Page pageModel = readerView.getCurrentLayoutContainer().getPageModel();

            // The index from SpreadHelper is shifted up by one; for example, 4 is stored as 5.
            pageInfo.put("globalIndex", SpreadHelper.getPageIndex(pageModel, readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread()) + 1);
            pageInfo.put("pageName", SpreadHelper.getPageCaptionForDisplay(pageModel, pageModel.getIndexInSpread()));
        }
        catch (JSONException e)
        {
        }

        // If a put throws, keys added before it remain and the later ones are missing; at worst
        // this is "{}".
        return pageInfo.toString();
    }

}
