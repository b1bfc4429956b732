/*
 * Room database implementation with one table and one DAO. createOpenHelper wraps a
 * BillingDatabaseOpenDelegate and two fixed hash strings in a RoomOpenHelper and builds the SQLite
 * helper from the configured factory and name. The invalidation tracker watches only the
 * PurchaseEntry table, and there are no auto-migrations or auto-migration specs. getBillingDao
 * creates a single PurchaseDao lazily and shares it between threads.
 */
package com.calrilia.allevik.inappbilling.billingdb

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper

import java.util.Collections

import purchasedb.BillingDatabaseOpenDelegate
import purchasedb.PurchaseDao

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BillingDatabase_Impl : BillingDatabase() {
    @JvmField
    @Volatile
    public var _billingDao: PurchaseDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper checks the two hash strings against the schema stored in an existing
        // database file.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config,
            BillingDatabaseOpenDelegate(this), "3dccfa093736209f9bc8d048a055dc9b", "23c6bae570be2d24dcf0493f364561c0")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
                SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = HashMap()
        val _viewTables: MutableMap<String, Set<String>> = HashMap()
        // Both maps are empty, so only writes to PurchaseEntry notify observers.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PurchaseEntry")
    }

    /**
     * The given specs are ignored and an empty list comes back, so schema changes need explicit
     * migrations.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, @JvmSuppressWildcards AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
        // PurchaseDao is registered with an empty converter list.
        _typeConvertersMap.put(PurchaseDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * The check is done twice: the first one avoids the lock once the DAO exists, and the second
     * stops two threads that both passed the first check from creating two DAOs.
     */
    override fun getBillingDao(): PurchaseDao {
        if (_billingDao != null) {
            return _billingDao!!
        }
        synchronized(this) {
            if (_billingDao == null) {
                _billingDao = PurchaseDao(this)
            }
            return _billingDao!!
        }
    }
}
