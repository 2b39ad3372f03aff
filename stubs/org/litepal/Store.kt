/*
 * Stand-in for LitePal's storage (org.litepal): each LitePalSupport class is a table of the same
 * (simple) name in Android's SQLite, with an "id" primary key and one column per plain field
 * (String, numbers, Boolean). Other fields (lists, objects) are not stored.
 */
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal object Store {

    private var context: Context? = null
    private var db: SQLiteDatabase? = null
    private val tables = HashSet<Class<*>>()

    @Synchronized
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
        // The file name is fixed here, unlike LitePal, which takes the database name from
        // assets/litepal.xml.
        val path = this.context!!.getDatabasePath(DB_NAME)
        if (db?.isOpen == true && db?.path == path.path) return
        db?.close()
        path.parentFile?.mkdirs()
        db = SQLiteDatabase.openOrCreateDatabase(path, null)
        tables.clear()
    }

    @Synchronized
    private fun db(cls: Class<*>): SQLiteDatabase {
        val database = db ?: throw IllegalStateException("LitePal.initialize(context) was not called")
        // Tables are created here for any class on its first use, unlike LitePal, which builds the
        // tables of the classes listed in the mapping of litepal.xml.
        if (tables.add(cls)) createTable(database, cls)
        return database
    }

    fun table(cls: Class<*>): String = cls.simpleName.lowercase()

    /** The stored fields of the class, by lower-case column name ("id" excluded). */
    private fun columns(cls: Class<*>): Map<String, Field> {
        val map = LinkedHashMap<String, Field>()
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                if (sqlType(f.type) == null) continue
                val name = f.name.lowercase()
                if (name == "id" || map.containsKey(name)) continue
                f.isAccessible = true
                map[name] = f
            }
            c = c.superclass
        }
        return map
    }

    private fun idField(cls: Class<*>): Field? {
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java) {
            c.declaredFields.firstOrNull { it.name.equals("id", true) && !Modifier.isStatic(it.modifiers) }
                ?.takeIf { it.type in ID_TYPES }?.let { it.isAccessible = true; return it }
            c = c.superclass
        }
        return null
    }

    /**
     * In this stub, java.util.Date fields get no column and are not stored, while LitePal stores
     * such a field as a long.
     */
    private fun sqlType(type: Class<*>): String? = when (type) {
        String::class.java, Char::class.javaPrimitiveType, Char::class.javaObjectType -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Short::class.javaPrimitiveType, Short::class.javaObjectType, Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Float::class.javaPrimitiveType, Float::class.javaObjectType, Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        else -> null
    }

    private fun createTable(db: SQLiteDatabase, cls: Class<*>) {
        val cols = columns(cls)
        val defs = cols.map { (name, f) -> "$name ${sqlType(f.type)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS ${table(cls)} (id INTEGER PRIMARY KEY AUTOINCREMENT${defs.joinToString("") { ", $it" }})")
        // A table made by an older version of the class gets the columns it lacks.
        val present = HashSet<String>()
        db.rawQuery("PRAGMA table_info(${table(cls)})", null).use { c ->
            while (c.moveToNext()) present.add(c.getString(c.getColumnIndexOrThrow("name")).lowercase())
        }
        // This stub only adds missing columns, on a class's first use in a run, whereas LitePal
        // alters its tables when the version in litepal.xml is raised.
        cols.filterKeys { it !in present }.forEach { (name, f) ->
            db.execSQL("ALTER TABLE ${table(cls)} ADD COLUMN $name ${sqlType(f.type)}")
        }
    }

    private fun values(model: Any): ContentValues {
        val values = ContentValues()
        for ((name, f) in columns(model.javaClass)) {
            when (val v = f.get(model)) {
                null -> values.putNull(name)
                is String -> values.put(name, v)
                is Char -> values.put(name, v.toString())
                is Boolean -> values.put(name, if (v) 1 else 0)
                is Int -> values.put(name, v)
                is Long -> values.put(name, v)
                is Short -> values.put(name, v)
                is Byte -> values.put(name, v)
                is Float -> values.put(name, v)
                is Double -> values.put(name, v)
            }
        }
        return values
    }

    private fun insertOrUpdate(db: SQLiteDatabase, model: LitePalSupport): Boolean {
        val table = table(model.javaClass)
        return if (model.baseObjId > 0) {
            db.update(table, values(model), "id = ?", arrayOf(model.baseObjId.toString())) > 0
        } else {
            val id = db.insert(table, null, values(model))
            if (id > 0) setId(model, id)
            id > 0
        }
    }

    private fun setId(model: LitePalSupport, id: Long) {
        model.baseObjId = id
        idField(model.javaClass)?.let { f ->
            if (f.type == Int::class.javaPrimitiveType || f.type == Int::class.javaObjectType) f.set(model, id.toInt()) else f.set(model, id)
        }
    }

    fun save(model: LitePalSupport): Boolean = insertOrUpdate(db(model.javaClass), model)

    /** All rows or none: one transaction. Models of several classes may be mixed. */
    fun saveAll(models: Collection<LitePalSupport>): Boolean {
        if (models.isEmpty()) return true
        val classes = models.map { it.javaClass }.toSet()
        val database = classes.map { db(it) }.first()
        database.beginTransaction()
        try {
            for (m in models) if (!insertOrUpdate(database, m)) return false
            database.setTransactionSuccessful()
            return true
        } finally {
            database.endTransaction()
        }
    }

    fun delete(model: LitePalSupport): Int {
        if (model.baseObjId <= 0) return 0
        val n = db(model.javaClass).delete(table(model.javaClass), "id = ?", arrayOf(model.baseObjId.toString()))
        if (n > 0) model.baseObjId = 0
        return n
    }

    fun deleteAll(cls: Class<*>, conditions: Array<out String>): Int {
        val (clause, args) = split(conditions)
        return db(cls).delete(table(cls), clause, args)
    }

    fun <T> find(cls: Class<T>, columns: Array<out String>?, conditions: Array<out String>?, order: String?, limit: String?): List<T> {
        val (clause, args) = split(conditions)
        val cols = columns?.takeIf { it.isNotEmpty() }?.let { arrayOf("id", *it) }
        val list = ArrayList<T>()
        db(cls).query(table(cls), cols, clause, args, null, null, order, limit).use { c ->
            val fields = columns(cls)
            while (c.moveToNext()) list.add(read(cls, c, fields))
        }
        return list
    }

    private fun <T> read(cls: Class<T>, c: Cursor, fields: Map<String, Field>): T {
        val ctor = cls.getDeclaredConstructor().apply { isAccessible = true }
        val model = ctor.newInstance()
        for (i in 0 until c.columnCount) {
            val name = c.getColumnName(i).lowercase()
            if (name == "id") {
                (model as? LitePalSupport)?.let { setId(it, c.getLong(i)) }
                continue
            }
            val f = fields[name] ?: continue
            if (c.isNull(i)) {
                if (!f.type.isPrimitive) f.set(model, null)
                continue
            }
            val v: Any = when (f.type) {
                String::class.java -> c.getString(i)
                Char::class.javaPrimitiveType, Char::class.javaObjectType -> c.getString(i).firstOrNull() ?: ' '
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(i)
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> c.getInt(i).toByte()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                else -> c.getDouble(i)
            }
            f.set(model, v)
        }
        return model
    }

    /** LitePal's conditions: the clause with ? placeholders, then its arguments. */
    private fun split(conditions: Array<out String>?): Pair<String?, Array<String>?> {
        if (conditions == null || conditions.isEmpty()) return null to null
        val args = conditions.drop(1).toTypedArray()
        return conditions[0] to (if (args.isEmpty()) null else args)
    }

    private const val DB_NAME = "litepal.db"
    private val ID_TYPES = setOf(Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType, Long::class.javaObjectType)
}
