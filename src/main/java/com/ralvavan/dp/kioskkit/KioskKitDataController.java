/*
 * SQLite helper, built on ORMLite, that owns the kioskkit.db schema and hands out one cached DAO
 * per stored model. onCreate builds the seven tables, onUpgrade drops and rebuilds them, and each
 * getter creates its SuperDao on first call against the helper's connection source. The Issue and
 * Source getters also run drop-then-create trigger SQL when they first build their DAO, so those
 * triggers are in place once either DAO is in use.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.StoreElement;
import com.ralvavan.dp.kioskkit.model.StoreModel;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class KioskKitDataController extends OrmLiteSqliteOpenHelper {
  private SuperDao<Issue, String> issueDao;
  
  private SuperDao<Title, String> titleDao;
  
  private SuperDao<Product, String> productDao;
  
  private SuperDao<Source, String> sourceDao;
  
  private SuperDao<StoreModel, String> storeModelDao;
  
  private SuperDao<StoreElement, String> storeElementDao;
  
  private SuperDao<FeaturedItem, String> featuredItemDao;
  
  /**
   * 33 is the schema version; when the stored database has a lower version, the framework calls
   * onUpgrade before the database is used.
   */
  public KioskKitDataController(Context context) {
    super(context, "kioskkit.db", null, 33);
  }
  
  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    // Any SQLException is rethrown, so the open fails rather than leaving the schema partly built.
    try {
      // Runs when the database has no schema yet, before any getter can hand out a DAO against
      // these tables.
      TableUtils.createTable(connectionSource, Product.class);
      TableUtils.createTable(connectionSource, Source.class);
      TableUtils.createTable(connectionSource, Issue.class);
      TableUtils.createTable(connectionSource, Title.class);
      TableUtils.createTable(connectionSource, StoreModel.class);
      TableUtils.createTable(connectionSource, StoreElement.class);
      TableUtils.createTable(connectionSource, FeaturedItem.class);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // Every table is dropped whatever oldVersion and newVersion are, so each stored row is lost on
    // any upgrade. The true argument makes dropTable ignore errors, so a table that does not exist
    // yet does not abort the upgrade.
    try {
      TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
      TableUtils.dropTable(connectionSource, Source.class, true);
      TableUtils.dropTable(connectionSource, Product.class, true);
      TableUtils.dropTable(connectionSource, Issue.class, true);
      TableUtils.dropTable(connectionSource, Title.class, true);
      TableUtils.dropTable(connectionSource, StoreElement.class, true);
      TableUtils.dropTable(connectionSource, StoreModel.class, true);
      // Runs only if every drop succeeded; any exception is rethrown, so the upgrade is not
      // recorded as done.
      onCreate(database);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
  
  public SuperDao<Issue, String> getIssueDao() {
    // Built once per helper instance; later calls return the cached DAO without running the
    // trigger SQL again.
    if (this.issueDao == null) {
      this.issueDao = new SuperDao<Issue, String>(getConnectionSource(), Issue.class);
      KeepOldKindValueTrigger keepOldKindValueTrigger = new KeepOldKindValueTrigger();
      // Dropping before creating replaces any trigger of that name left in the database by an
      // earlier open with the current definition.
      this.issueDao.execRaw(keepOldKindValueTrigger.getTriggerDrop());
      this.issueDao.execRaw(keepOldKindValueTrigger.getTriggerCreate());
    } 
    return this.issueDao;
  }
  
  public SuperDao<Title, String> getTitleDao() {
    // Plain lazy getter: built on first call, cached in the field, with no extra setup.
    if (this.titleDao == null)
      this.titleDao = new SuperDao<Title, String>(getConnectionSource(), Title.class); 
    return this.titleDao;
  }
  
  public SuperDao<Product, String> getProductDao() {
    if (this.productDao == null)
      this.productDao = new SuperDao<Product, String>(getConnectionSource(), Product.class); 
    return this.productDao;
  }
  
  public SuperDao<Source, String> getSourceDao() {
    if (this.sourceDao == null) {
      this.sourceDao = new SuperDao<Source, String>(getConnectionSource(), Source.class);
      KeepSourceOldValuesTrigger keepSourceOldValuesTrigger = new KeepSourceOldValuesTrigger();
      // Same drop-then-create order as the Issue DAO, run through the Source DAO.
      this.sourceDao.execRaw(keepSourceOldValuesTrigger.getTriggerDrop());
      this.sourceDao.execRaw(keepSourceOldValuesTrigger.getTriggerCreate());
    } 
    return this.sourceDao;
  }
  
  public SuperDao<StoreModel, String> getStoreModelDao() {
    if (this.storeModelDao == null)
      this.storeModelDao = new SuperDao<StoreModel, String>(getConnectionSource(), StoreModel.class); 
    return this.storeModelDao;
  }
  
  public SuperDao<StoreElement, String> getStoreElementDao() {
    if (this.storeElementDao == null)
      this.storeElementDao = new SuperDao<StoreElement, String>(getConnectionSource(), StoreElement.class); 
    return this.storeElementDao;
  }
  
  public SuperDao<FeaturedItem, String> getFeaturedItemDao() {
    if (this.featuredItemDao == null)
      this.featuredItemDao = new SuperDao<FeaturedItem, String>(getConnectionSource(), FeaturedItem.class); 
    return this.featuredItemDao;
  }
}
