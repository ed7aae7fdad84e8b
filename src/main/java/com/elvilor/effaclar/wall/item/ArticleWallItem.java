/*
 * Wraps an Article card for the wall and reports the ARTICLE view type id.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.Article;

public class ArticleWallItem extends WallItem<Article> {

    private Article mArticle;

    public ArticleWallItem(Article card) {
        super(card);
    }

    public int getViewType() {
        return ViewType.ARTICLE.getId();
    }
}
