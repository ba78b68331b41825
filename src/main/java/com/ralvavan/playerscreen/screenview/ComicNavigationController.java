package com.ralvavan.playerscreen.screenview;

import java.util.List;

/**
 * Goes through the pages of a comic, telling its player view of each change.
 */
public class ComicNavigationController
{
    /**
     * A page of the comic: its id and the path of its image.
     */
    public static final class ComicPage
    {
        public final String id;
        public final String path;

        public ComicPage(String id, String path)
        {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * Null only when the comic has no pages; index 0 always matches it otherwise.
     */
    public ComicPage currentPage;
    private final List<ComicPage> _pages;
    private int _index = 0;
    private final AFPlayerView _playerView;

    ComicNavigationController(AFPlayerView playerView, List<ComicPage> pages)
    {
        _playerView = playerView;
        _pages = pages;
        // The list is used as given, and its first page is shown first.
        currentPage = pages.isEmpty() ? null : pages.get(0);
    }

    public void nextPage()
    {
        // On the last page nothing happens and the view is not told.
        if (_index < _pages.size() - 1)
        {
            _index++;
            // Set before the view is told, because onPageChanged decodes currentPage.
            currentPage = _pages.get(_index);
            _playerView.onPageChanged(true);
        }
    }

    public void previousPage()
    {
        if (_index > 0)
        {
            _index--;
            currentPage = _pages.get(_index);
            _playerView.onPageChanged(false);
        }
    }
}
