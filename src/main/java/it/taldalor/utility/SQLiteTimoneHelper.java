/*
 * Reads an edition's SQLite database, whose file path each public method takes as its edition
 * argument, and turns the rows into model objects: full-text search hits, one article with its
 * elements, signature and images, page geometry, and an article count. Every method opens its own
 * database handle, runs one query and closes the handle, so no connection is shared and callers
 * need no setup or call order. searchArticles and loadArticle reopen the same file through the
 * private helpers to add image and signature data.
 */
package it.taldalor.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.flipper.models.ArticleRaw;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.geometry.GeometryElement;
import it.taldalor.flipper.models.geometry.GeometryJump;

import java.util.LinkedList;

public class SQLiteTimoneHelper {
	
	static private final String TAG = "SQLiteTimoneHelper";
	
	/**
	 * Runs a full-text MATCH on article_fts with articleSearch as the match expression and builds
	 * one Favorite per hit in ascending page order. A row that throws while being read is printed
	 * and skipped, so the loop carries on, and no hits yield an empty list.
	 */
	static public LinkedList<Favorite> searchArticles(String edition, String articleSearch){
		LinkedList<Favorite> mArticlesToShow = new LinkedList<Favorite>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	
    	// Query
    	String query = "SELECT * FROM article_fts WHERE article_fts MATCH(?) "
    			+ "ORDER BY page ASC;";
    	// String.valueOf turns a null search into the literal text null rather than a null bind
    	// argument.
    	Cursor cursor = db.rawQuery(query,
    			new String[] { String.valueOf(articleSearch) });

    	if (cursor.moveToFirst()) {
	    	do {
	    		try {
	    			Favorite f = new Favorite();
	    			f.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
	    			f.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
	    			f.setSubhead(cursor.getString(cursor.getColumnIndex("subhead")));
	    			f.setSubheading(cursor.getString(cursor.getColumnIndex("subheading")));
	    			f.setText(cursor.getString(cursor.getColumnIndex("text")));
	    			f.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
	    			f.setPage_number(cursor.getInt(cursor.getColumnIndex("page")));
	    			mArticlesToShow.add(f);
	    			// The Favorite is already in the list, so if this lookup throws, the hit is
	    			// kept without an image path; the lookup opens a second handle on the same
	    			// file while this one is open.
	    			f.setPathImage(getFirstImage(edition, f.getArticle_id()));

	    		} catch(Exception e) {e.printStackTrace();}
	    	} while(cursor.moveToNext());
    	}
    	db.close();
    	cursor.close();
    	
		return mArticlesToShow;
	}
	
	/**
	 * Returns the page of the first article_fts row with this id, or -1 when no row matches.
	 */
	static public int getPageArticle(String edition, String article_id){
		int numPage= -1;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	
    	// Query
    	String query = "select article_id, page from article_fts where article_id = ?;";
    	Cursor cursor = db.rawQuery(query,
    			new String[] { String.valueOf(article_id) });

    	if (cursor.moveToFirst()) {
    		numPage = cursor.getInt(cursor.getColumnIndex("page"));	    		
    	}
    	cursor.close();
    	db.close();
		
		return numPage;
	}
	
	/**
	 * Builds an ArticleRaw for articleId by adding each element in ascending priority together
	 * with its numeric type id, then lets the helpers add the signature and the images.
	 */
	static public ArticleRaw loadArticle(final String edition, final int articleId)
	{
		ArticleRaw article = new ArticleRaw();
		article.setId(articleId);
		
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		// Query
		final String QUERY_FOR_ALL_ELEMENT = "SELECT element.content as content," 
										+ " element.priority as priority,"
										+ " element.type_id as type_id,"
										+ " element_type.name as type"
										+ " FROM element INNER JOIN element_type"
										+ " ON element_type.id = element.type_id"
										+ " WHERE article_id = ? ORDER BY priority ASC";
	    Cursor cursor = db.rawQuery(QUERY_FOR_ALL_ELEMENT,
				new String[] { String.valueOf(articleId) });

	    if (cursor.moveToFirst()) {
	    	do {
	    		int indexCol = cursor.getColumnIndex("content");
		    	final String content = cursor.getString(indexCol);
		    	indexCol = cursor.getColumnIndex("type_id");
		    	final int typeId = cursor.getInt(indexCol);
		    	article.addElement(typeId, content);
		    	// type 3 elements are subheadings
		    	if(typeId == 3)
		    		article.addSubheading(content);
		    } while(cursor.moveToNext());
	    }
		
	    // Both helpers query by article.getId(), which is why the id is set on the new ArticleRaw
	    // before anything else.
	    loadSignature(edition, article);
		loadArticleImages(edition, article);
		
		db.close();
    	cursor.close();
		
		return article;
	}
	
	
	/**
	 * Only the lowest-priority signature row is used; when the article has none, its signature is
	 * left as it was.
	 */
	static private void loadSignature(final String edition, ArticleRaw article)
	{
		
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		final String QUERY_FOR_ALL_SIGNATURES = "SELECT content" 
											+ " FROM signature" 
											+ " WHERE article_id = ?" 
											+ " ORDER BY priority ASC;";
		
		Cursor cursor = db.rawQuery(QUERY_FOR_ALL_SIGNATURES,
				new String[] { String.valueOf(article.getId()) });

	    if (cursor.moveToFirst()) {
	    	int indexCol = cursor.getColumnIndex("content");
	    	String signature = cursor.getString(indexCol);
	    	article.setSignature(signature);
	    }
	    
	    db.close();
	    cursor.close();
	    
	}
	
	/**
	 * Returns the path of the article's lowest-priority image, or null when it has no image.
	 */
	static private String getFirstImage(final String edition, final int articleID)
	{	    
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		// Query
		final String query = "SELECT path" 
				+ " FROM image" 
				+ " WHERE article_id = ? ORDER BY priority ASC;";
		
	    Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(articleID) });

	    String path = null;
	    if(cursor.moveToFirst())
	    	path = cursor.getString(cursor.getColumnIndex("path"));
	    db.close();
	    cursor.close();
	    return path;
	}
	
	
	/**
	 * Adds every image of the article in ascending priority, passing the priority along with path
	 * and caption.
	 */
	static private void loadArticleImages(final String edition, ArticleRaw article)
	{	    
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		// Query article's images
		final String query = "SELECT path" 
				+ ", caption, priority" 
				+ " FROM image" 
				+ " WHERE article_id = ? ORDER BY priority ASC;";
		
	    Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(article.getId()) });

	    if (cursor.moveToFirst()) {		    
		    do {
		    	String path = cursor.getString(cursor.getColumnIndex("path"));
		    	String caption = cursor.getString(cursor.getColumnIndex("caption"));
		    	int priority = cursor.getInt(cursor.getColumnIndex("priority"));
		    	article.addImage(priority, path, caption);
		    } while(cursor.moveToNext());
	    }
	    
	    db.close();
	    cursor.close();
	    
	}
	
	/**
	 * Collects every geometry rectangle of the edition, sorted by priority. Element, signature and
	 * image geometries are stacked with UNION ALL, joined to element for the article id and
	 * flagged jump 0, and the jump table is appended after them. UNION ALL matches columns by
	 * position and takes the names from the first SELECT, so jump.* plus the trailing literals
	 * must line up with the element branch's columns. Any exception is printed and the list built
	 * up to that point is returned.
	 */
	static public LinkedList<Geometry> loadGeometry(String editionPath){
		final LinkedList<Geometry> geometry = new LinkedList<Geometry>(); 
		
		try{
			SQLiteDatabase db = SQLiteDatabase.openDatabase(editionPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			final String QUERY_FOR_ALL_ELEMENT = "SELECT * "
					+ "FROM ( "+
//					TBL_ELEMENT			
						 "SELECT TBL_ELEMENT.*, element.article_id, 0 AS 'jump' "
							+ "FROM (SELECT geometry_element.* " 
										+ "FROM geometry_element "
										+ "UNION ALL " 
										+ "SELECT geometry_signature.* "
										+ "FROM geometry_signature "
										+ "UNION ALL "
										+ "SELECT geometry_image.* "
										+ "FROM geometry_image) AS TBL_ELEMENT "
							+ "INNER JOIN element" 
							+ " ON element.id = TBL_ELEMENT.element_id "
					+ "UNION ALL "
//					TBL_JUMP
							+ "SELECT jump.*, '', 1 as priority, 1 as 'jump' "
							+ "FROM jump) AS TBL_GEOMETRY "
					+ "ORDER BY TBL_GEOMETRY.priority ASC";
					
			Cursor cursor = db.rawQuery(QUERY_FOR_ALL_ELEMENT, null);
			
			if (cursor.moveToFirst()) {
		    	do {
		    		Geometry g = null;
		    		// Only rows from the jump branch carry 1 in this column; the element branch
		    		// sets it to 0.
		    		boolean isJump = (cursor.getInt(cursor.getColumnIndex("jump"))==1);

		    		//Carico tutte le GeometryJump presenti
		    		if(isJump){
		    			GeometryJump j = new GeometryJump();
		    			// Jump rows are read by the element branch's column names, so element_id
		    			// feeds the jump's page and page feeds its to_page.
		    			j.setPage(cursor.getInt(cursor.getColumnIndex("element_id")));
		    			j.setTo_page(cursor.getInt(cursor.getColumnIndex("page")));
		    			g=j;

		    		} else {
		    			GeometryElement elem = new GeometryElement();
		    			elem.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
		    			elem.setElement(cursor.getInt(cursor.getColumnIndex("element_id")));
		    			elem.setPage(cursor.getInt(cursor.getColumnIndex("page")));
		    			g = elem;
		    		}
		    		// From here on, both kinds of row are read through the same column names.
		    		g.setJump(isJump);
		    		g.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
		    		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		    		g.setX(cursor.getDouble(cursor.getColumnIndex("x")));
		    		g.setY(cursor.getDouble(cursor.getColumnIndex("y")));
		    		g.setWidth(cursor.getDouble(cursor.getColumnIndex("width")));
		    		g.setHeight(cursor.getDouble(cursor.getColumnIndex("height")));

		    		geometry.add(g);
			    } while(cursor.moveToNext());
		    }
			db.close();
			cursor.close();
			
		}catch (Exception e) {e.printStackTrace();}

		return geometry;
	}
	
	/**
	 * Counts the rows of article_fts; count(*) returns a single row, so tot is set once, and it
	 * stays 0 if that read throws.
	 */
	static public int totArticles(String edition){
		int tot=0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(edition, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		final String QUERY_FOR_ALL_ELEMENT = "SELECT count(*) as tot FROM article_fts;";
		Cursor cursor = db.rawQuery(QUERY_FOR_ALL_ELEMENT, new String[] { });
		
		if (cursor.moveToFirst()) {
	    	do {
	    		try {
	    			tot = cursor.getInt(cursor.getColumnIndex("tot"));
	    		} catch(Exception e) {e.printStackTrace();}
	    	} while(cursor.moveToNext());
    	
		}
		db.close();
		cursor.close();
		return tot;
	}

}
