/*
 * Opens, creates and migrates an SQLCipher-encrypted SQLite database named by databaseName, always
 * using the fixed passphrase databaseKey. getWritableDatabase picks how to open the file. A
 * missing file is created empty and encrypted, then handed to the base helper, which calls
 * onCreate because the file has no stored version. An existing file goes to the base helper first,
 * which calls onUpgrade when the stored version is below databaseVersion, and two direct-open
 * fallbacks follow if that throws. onCreate and onUpgrade share many of the table builders below.
 * Private builders and some public ones run through execSQL, which logs and swallows failures; the
 * other public builders call db.execSQL directly and let errors propagate.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * 版本号
	 */
	public static final int databaseVersion = 50;
	/**
	 * 密钥
	 */
	public static final String databaseKey = "YOUR_DATABASE_KEY";
	/**
	 * File name resolved in the application's database directory; set once in the constructor and
	 * read by getWritableDatabase to test whether the file exists before choosing how to open it.
	 */
	public String databaseName;
	
	// imroster表
	public static final String imrosterTable = "imroster";
	/**
	 * Column names of the imroster table that onCreate builds; for files older than version 2,
	 * isreg is added by the oldVersion < 2 ALTER with default '0'.
	 */
	public static final String onconidColumn = "onconid";
	public static final String nicknameColumn = "nickname";
	public static final String isregColumn = "isreg";
	
	/**
	 * Passes a null cursor factory and databaseVersion to the base helper, which opens nothing
	 * yet. loadLibs loads SQLCipher's native libraries, which must be loaded before
	 * getWritableDatabase opens or creates the file.
	 */
	public AppDatabaseHelper(Context context, String databaseName) {

		super(context, databaseName, null, databaseVersion);
		SQLiteDatabase.loadLibs(context);
		this.databaseName = databaseName;
	}

	/**
	 * Expired coupons; the unique index on couponid makes a second insert with the same couponid
	 * violate a constraint instead of adding a duplicate row. Both statements go through execSQL,
	 * so a failure is logged and does not stop onCreate or the oldVersion < 46 step.
	 */
	private void createLuckypacketExpiredTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS luckypacket_expired(_id INTEGER primary key autoincrement, couponid TEXT, coupontype TEXT, sender TEXT, detail TEXT, expire_time TEXT)");
	    execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_luckypacket_expired ON luckypacket_expired(couponid)");
    }

    /**
     * Same layout as luckypacket_expired but without expire_time, and also unique on couponid. The
     * index statement has to follow the table it indexes.
     */
    private void createLuckypacketPayTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS luckypacket_pay(_id INTEGER primary key autoincrement, couponid TEXT, coupontype TEXT, sender TEXT, detail TEXT)");
	    execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_luckypacket_pay ON luckypacket_pay(couponid)");
    }

    /**
     * The StringBuffer only joins the pieces into one CREATE statement. localPath is part of the
     * table here and is also added by the oldVersion < 29 ALTER. After the < 22 step has built the
     * table through this method, that ALTER finds the column present, and execSQL logs the failure
     * and carries on.
     */
    private void createPlaylistTable(SQLiteDatabase db) {
		execSQL(db, new StringBuffer("CREATE TABLE IF NOT EXISTS playlist ")
				.append("(")
				.append("_id INTEGER primary key autoincrement,")
				.append("songid TEXT,")
				.append("songname TEXT,")
				.append("artist TEXT,")
				.append("songurl TEXT,")
				.append("logo TEXT,")
				.append("isRingtone TEXT,")
				.append("localPath TEXT")
				.append(")").toString());
    }

    /**
     * Holds id, name and upd_time only, with no index, so rows sharing an id are kept as separate
     * rows.
     */
    private void createPublicAccountIndicatorTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS public_account_indicator (" +
	        "_id INTEGER primary key autoincrement," +
            " id TEXT," +
            " name TEXT," +
            " upd_time TEXT" +
            ")");
    }

    /**
     * Full current layout of public_account. onUpgrade calls this on every upgrade, before the
     * oldVersion < 21 ALTERs. If the table already exists in the seven-column form from the < 10
     * step, IF NOT EXISTS skips this and the ALTERs add model, auto_reply_status and menu_status.
     * If it did not exist, it is created whole, and those ALTERs fail and are only logged.
     */
    private void createPublicAccountTable(SQLiteDatabase db) {
        execSQL(db, "CREATE TABLE IF NOT EXISTS public_account (" +
                "_id INTEGER primary key autoincrement," +
                " id TEXT," +
                " name TEXT," +
                " desc TEXT," +
                " menu TEXT," +
                " upd_time TEXT," +
                " hasorder TEXT," +
                " model TEXT," +
                " auto_reply_status TEXT," +
                " menu_status TEXT" +
                ")");
	}

	/**
	 * Runs one statement and logs any exception instead of throwing. In onCreate and onUpgrade, a
	 * failing statement routed here, such as an ALTER adding a column that already exists or
	 * touching a missing table, therefore does not abort the later steps or the open.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
	    try {
	        db.execSQL(sql);
        } catch (Exception e) {
	        Log.error(e);
        }
    }

    /**
     * Public-account directory with auth and attendance flags and a category id; built by onCreate
     * and by the oldVersion < 19 step, both through execSQL.
     */
    private void createAllPublicAccountTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS all_public_account (" +
	        "_id INTEGER primary key autoincrement," +
            " pubaccount_id TEXT," +
            " pubaccount_name TEXT," +
            " pubaccount_desc TEXT," +
            " is_auth TEXT," +
            " is_attend TEXT," +
            " upd_time TEXT," +
            " category_id TEXT" +
            ")");
    }

    /**
     * The unique index on (appid, fncode, itemid) allows at most one row per combination; status
     * becomes 1 when an insert leaves it out.
     */
    private void createAppFormBgTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS app_form_bg(_id INTEGER primary key autoincrement, appid TEXT, fncode TEXT, itemid TEXT, content TEXT, attachment TEXT, status INTEGER default 1)");
	    execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS idx_app_form_bg ON app_form_bg(appid, fncode, itemid)");
    }

    /**
     * Called on every upgrade as well as in onCreate; once the table exists, IF NOT EXISTS turns
     * the call into a no-op.
     */
    private void createAppNotiTable(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS app_noti(_id INTEGER primary key autoincrement, app_id TEXT, content TEXT)");
    }

    /**
     * The third extra column is spelled extra3, unlike extra_1 and extra_2, so queries must use
     * that exact name.
     */
    private void createAttentionRecommendTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS attention_recommend "
				+ "("
				+ "_id INTEGER primary key autoincrement, account TEXT,"
				+ "attention_account TEXT, nickname TEXT,"
				+ "source TEXT,is_focused TEXT,focuse TEXT,is_new TEXT,"
				+ "insert_date TEXT,extra_1 TEXT,extra_2 TEXT,extra3 TEXT"
				+ ")");
	}

	/**
	 * Created by onCreate and by the oldVersion < 20 step; like every private builder it routes
	 * through execSQL, so it never throws to its caller.
	 */
	private void createAttentionPersonTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS attention_person "
				+ "("
				+ "_id INTEGER primary key autoincrement, account TEXT,"
				+ "attention_account TEXT, nickname TEXT, source TEXT, avatar TEXT,"
				+ "company_info TEXT,personal_tag TEXT,mobile TEXT,email TEXT,"
				+ "zonelist TEXT,img_url TEXT,html5_url TEXT,soft_key TEXT,"
				+ "memoname TEXT,is_focused TEXT,enterid TEXT,groupid TEXT,"
				+ "empid TEXT,"
				+ "extra_1 TEXT,extra_2 TEXT,extra_3 Text" + ")");
	}

	/**
	 * Added by onCreate and by the oldVersion < 47 step together with linkman; no later step
	 * alters it.
	 */
	private void createBusicardTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS busicard(_id INTEGER primary key autoincrement, primarykey TEXT,onconuuid TEXT,name TEXT,mobile TEXT,entername TEXT,email TEXT,positionname TEXT,deptname TEXT,style TEXT,createtime TEXT)");
	}

	/**
	 * Runs in onCreate and on every upgrade. optime is TEXT, so ordering by it compares strings,
	 * not numbers.
	 */
	private void createFcNotiTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS fc_noti(_id INTEGER primary key autoincrement, dynamic_id TEXT,subtype TEXT,post_id TEXT,post_content TEXT,operator TEXT,optime TEXT,states TEXT)");
	}

	/**
	 * pinyin is part of the table here, and the oldVersion < 48 ALTER adds it to linkman tables
	 * that lack it. An upgrade starting below 47 creates the table here with pinyin, then that
	 * ALTER fails on the existing column and is logged.
	 */
	private void createLinkmanTable(SQLiteDatabase db) {
		execSQL(db, "CREATE TABLE IF NOT EXISTS linkman(_id INTEGER primary key autoincrement, primarykey TEXT,onconuuid TEXT,friendmobile TEXT,friendremark TEXT,createtime TEXT, pinyin TEXT)");
	}

	/**
	 * Public builders like this one call db.execSQL directly, so a failure propagates. In onCreate
	 * it stops the remaining tables and the open fails; in onUpgrade's oldVersion < 18 step it
	 * leaves the upgrade unfinished.
	 */
	public void createAppAdTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS app_ad (_id INTEGER primary key autoincrement, appad_id TEXT, url TEXT, messageurl TEXT, upd_time TEXT)");
	}

	/**
	 * The update column here is named udp_time; column names must be copied exactly as written.
	 */
	public void createAppsRecommendTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS apps_recommend (_id INTEGER primary key autoincrement, recommend_id TEXT, name TEXT, logourl TEXT, remark TEXT, webpageurl TEXT, udp_time TEXT)");
	}

	/**
	 * Created by onCreate and, for upgrades starting below 31, by that step; throws on failure.
	 */
	public void createMClubTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS m_club (_id INTEGER primary key autoincrement, clubId TEXT, clubName TEXT,  udp_time TEXT)");
	}

	/**
	 * Includes eip_role, which the oldVersion < 36 ALTER adds to older tables. The < 17 step wraps
	 * this call in a try whose catch is empty, so a failure there is dropped without logging.
	 */
	public void createCompanylistTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS companylist (_id INTEGER primary key autoincrement, enter_code TEXT, enter_name TEXT, enter_enname TEXT, enter_alias TEXT, audit_status TEXT, role TEXT, isprimary TEXT, eip_role TEXT, upd_time TEXT, auth TEXT)");
	}

	/**
	 * Among the upgrade steps, only the oldVersion < 50 step calls this builder.
	 */
	public void createConnectionsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS connections (_id INTEGER primary key autoincrement, rmid TEXT, image TEXT, name TEXT, workinfo TEXT, isoncon TEXT, relationship TEXT,friends TEXT)");
	}

	/**
	 * Collected messages with text, image, location and voice fields. In the oldVersion < 12 step
	 * a throw from here is caught silently. msg_texttitle reaches older tables through the < 31
	 * ALTER.
	 */
	public void createMycollTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mycoll (_id INTEGER primary key autoincrement, onconid TEXT, groupname TEXT, msg_from TEXT, msg_type TEXT, who TEXT, receivetime TEXT, msg_texttitle TEXT, msg_textdetail TEXT, msg_imagethumbnail TEXT, msg_image_path TEXT, msg_image_file TEXT, msg_locinfo TEXT, msg_loc_long TEXT, msg_loc_lan TEXT, msg_voicedetail_path TEXT, msg_voicedetail_file TEXT, msg_voicetime TEXT, msg_colltime TEXT)");
	}

	/**
	 * Called on every upgrade without a version check; IF NOT EXISTS is what lets repeated
	 * upgrades pass.
	 */
	public void createDeproomRelationTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS deproom_relation (_id INTEGER primary key autoincrement, depid TEXT, roomid TEXT, thdroomid TEXT, udp_time TEXT,enter_code TEXT)");
	}

	/**
	 * 获取数据库
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
	    // Stays null only when the file exists and all three opening attempts fail, so callers can
	    // receive null. The method is synchronized, so two threads cannot both pass the existence
	    // check and create the file at once.
	    SQLiteDatabase database = null;
		// Uses the application's database path for databaseName; whether this file exists is all
		// that decides which branch below runs.
		File dbFile = MyApplication.getInstance().getDatabasePath(databaseName);
		
		// 判断数据库是否创建 
        if (dbFile.exists()) {
            // First attempt goes through the base helper with databaseKey, which calls onUpgrade
            // when the stored version is below databaseVersion. Any exception, whether from a file
            // in another cipher format or a failed upgrade, falls through to the fallbacks.
            try {
                database = super.getWritableDatabase(databaseKey);
            } catch (Exception e) {
                // Second attempt opens the file directly instead of through the helper, so
                // onCreate and onUpgrade do not run on this path, and the returned database keeps
                // whatever schema version the file holds.
                try {
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase database) {
                        }

                        @Override
                        public void postKey(SQLiteDatabase database) {
                            // 再开数据库时需要对数据库进行旧版本数据库的兼容性操作
                            database.rawExecSQL("PRAGMA cipher_migrate");
                        }
                    };
                    database = SQLiteDatabase.openDatabase(dbFile.getPath(), databaseKey, null,
                            SQLiteDatabase.OPEN_READWRITE, hook);
                } catch (Exception e1) {
                    // Third attempt, also bypassing the helper. Instead of migrating, it sets page
                    // size, key-derivation iterations and the HMAC and KDF algorithms for this
                    // connection only, so an older-format file is read as it is. The file is not
                    // converted, so every later call starts again from the first attempt.
                    try {
                        SQLiteDatabaseHook hook1 = new SQLiteDatabaseHook() {
                            @Override
                            public void preKey(SQLiteDatabase database) {
                            }

                            // All four settings must match what the file was written with; if any
                            // one differs, the derived key or the page check disagrees and this
                            // attempt fails as well.
                            @Override
                            public void postKey(SQLiteDatabase database) {
                                // 再开数据库时需要对数据库进行旧版本数据库的兼容性操作
                                database.execSQL("PRAGMA cipher_page_size = 1024");
                                database.execSQL("PRAGMA kdf_iter = 64000");
                                database.execSQL("PRAGMA cipher_hmac_algorithm = HMAC_SHA1");
                                database.execSQL("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1");
                            }
                        };
                        // If this also throws, the exception is logged and database stays null.
                        database = SQLiteDatabase
                                .openDatabase(dbFile.getPath(), databaseKey, null,
                                        SQLiteDatabase.OPEN_READWRITE, hook1);

                    } catch (Exception e2) {
                        Log.error(e2);
                    }
                }
            }
        }else {
            // Missing file: openOrCreateDatabase writes an empty file encrypted with databaseKey,
            // and closing it at once leaves the helper to reopen it. With no stored version yet,
            // the helper then calls onCreate. Nothing on this branch is caught, so any exception
            // reaches the caller.
            SQLiteDatabase.openOrCreateDatabase(
                    dbFile.getPath(), databaseKey, null).close();
            database = super.getWritableDatabase(databaseKey);
        }
		return database;
	}

    /**
     * Created by onCreate and by the oldVersion < 28 step; db.execSQL throws on failure.
     */
    public void createDownloadedTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloaded (" +
                "_id INTEGER primary key autoincrement," +
                " FileName TEXT," +
                " FileAuthor TEXT," +
                " FileURL TEXT," +
                " FileSongId TEXT," +
                " FileLogo TEXT," +
                " isLocal TEXT," +
                " localPath TEXT," +
                " isRingtone TEXT" +
                ")");
    }

    /**
     * Although public, both statements go through execSQL, so a failure is logged and never
     * reaches onCreate or the oldVersion < 45 step.
     */
    public void createEpTables(SQLiteDatabase db) {
	    execSQL(db, "CREATE TABLE IF NOT EXISTS ep_ad (_id INTEGER primary key autoincrement, id TEXT, imageurl TEXT, url TEXT, type TEXT)");
	    execSQL(db, "CREATE TABLE IF NOT EXISTS ep_topic (_id INTEGER primary key autoincrement, title TEXT, browseCount TEXT, coverUrl TEXT, topicUrl TEXT, typeName TEXT)");
    }

    /**
     * Rebuilds from scratch on each call. The DROP discards any existing rows, the CREATE restores
     * the layout, and the text read from exprfile.txt is passed with db and true to
     * ImageLoader.importExpressions. Any exception from these steps is logged, not rethrown.
     * onUpgrade calls this in both the < 7 and < 29 steps, so an upgrade from below 7 rebuilds it
     * twice.
     */
    public void createGiffaceTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS gifface");

            // Rows inserted without sort get -1, and without actiontype get 'send'.
            db.execSQL("CREATE TABLE IF NOT EXISTS gifface (_id INTEGER primary key autoincrement," +
                    " image_name TEXT," +
                    " isdefault TEXT," +
                    " image_des TEXT," +
                    " class_name TEXT," +
                    " isclassImage TEXT," +
                    " extension_name TEXT," +
                    " suburl TEXT," +
                    " sort INTEGER default -1," +
                    " actiontype TEXT default 'send'," +
                    " image_des_en TEXT"+ ")");
            ImageLoader.importExpressions(SizeFormatter.readFile("exprfile.txt"), db, true);
        } catch (Exception e){
            Log.error(e);
        }
	}

	/**
	 * Called in onCreate and on every upgrade; throws on failure.
	 */
	public void createImrosterFromfriendTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS imreg_fromfriend (_id INTEGER primary key autoincrement, imreg_mobile TEXT, udp_time TEXT)");
	}
	
	/**
	 * Current layout, including app_name, biz_code and app_version. The oldVersion < 40 ALTERs add
	 * those three to tables that lack them. When the < 39 step has just built the table here, they
	 * fail on the existing columns and are logged.
	 */
	public void createMsgmorefuncTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS msgmorefunc (" +
                "_id INTEGER primary key autoincrement, " +
                "appid TEXT, " +
                "app_type TEXT, " +
                "platform TEXT, " +
                "install_url TEXT, " +
                "load_url TEXT, " +
                "transact_key TEXT, " +
                "app_logo TEXT, " +
                "packagename TEXT, " +
                "sort INTEGER default 0 , " +
                "upd_time TEXT, " +
                "app_name TEXT, " +
                "biz_code TEXT, " +
                "app_version TEXT, " +
                "position TEXT, " +
                "roomtype TEXT)"); 
	}
	
	/**
	 * songlist, songlistsongs, faverite and userlist are created directly, so a failure in any of
	 * them throws before playlist is reached. playlist goes through createPlaylistTable and its
	 * logging helper. Called from onCreate and from the oldVersion < 50 step.
	 */
	public void createSonglistTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS songlist (_id INTEGER primary key autoincrement, songlistId TEXT, songlistName TEXT, songSum TEXT, userId TEXT, nickName TEXT, createTime TEXT, modifyTime TEXT, ip TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS songlistsongs (_id INTEGER primary key autoincrement, songlistId TEXT, resId TEXT, userId TEXT, nickName TEXT, title TEXT, resType TEXT, singer TEXT, path TEXT, logo TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS faverite (_id INTEGER primary key autoincrement, songId TEXT, songName TEXT, singer TEXT, userId TEXT, logo TEXT, path TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userlist (_id INTEGER primary key autoincrement, userid TEXT, username TEXT)");
		createPlaylistTable(db);//下载列表
	}
	
	/**
	 * Code and name pairs; created by onCreate and by the oldVersion < 18 step, throwing on
	 * failure.
	 */
	public void createAppviewcategorylistTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appviewcategorylist (_id INTEGER primary key autoincrement, code TEXT, name TEXT)");
	}

	/**
	 * Created by onCreate and by the oldVersion < 44 step; throws on failure.
	 */
	public void createRecentAppTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS recent_app (" +
				"_id INTEGER primary key autoincrement, " +
				"app_id TEXT, " +
				"app_name TEXT, " +
				"upd_time TEXT)");
	}

	/**
	 * The helper calls this only for a file with no stored version, which is the file just created
	 * by getWritableDatabase's else branch. It builds the whole version-50 schema in one pass
	 * rather than replaying onUpgrade, and a throw from any direct db.execSQL stops the remaining
	 * tables and fails the open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		createAttentionPersonTable(db);
		createAttentionRecommendTable(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS attention_phone ("
				+ "_id INTEGER primary key autoincrement,"
				+ " account TEXT,"
				+ "mobile TEXT,"
				+ "nickname TEXT,"
				+ "attention_status TEXT,"
				+ "charindex TEXT,"
				+ "groupid TEXT,"
				+ "entercode TEXT,"
				+ "empid TEXT,"
				+ "extra1 TEXT,"
				+ "extra2 TEXT,"
				+ "extra3 TEXT" + ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS org (_id INTEGER primary key autoincrement, enter_code TEXT, enter_name TEXT, real_name TEXT, additional TEXT, mem_num INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS department (_id INTEGER primary key autoincrement, deptid TEXT, deptname TEXT, deptab TEXT, enter_code TEXT, parentid TEXT, deptseq TEXT, mem_num INTEGER, hide TEXT default '0', coop TEXT default '0', power TEXT default 'M')");
		// These index statements lack IF NOT EXISTS and each must follow its table. onUpgrade
		// recreates both with IF NOT EXISTS for files that do not have them.
		db.execSQL("CREATE index idxT2 on department(deptid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS member (_id INTEGER primary key autoincrement, name TEXT, sex TEXT, position TEXT, mobile TEXT, office TEXT, email TEXT, fax TEXT, empid TEXT, enter_code TEXT, enter_name TEXT, deptid TEXT, deptab TEXT, deptname TEXT, parentid TEXT, deptseq TEXT, enterid TEXT, empseq TEXT, op TEXT, visible TEXT default '0', hide TEXT default '0')");
		db.execSQL("CREATE index idxT1 on member(empid)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_enterprise (_id INTEGER primary key autoincrement, enter_code TEXT, enter_name TEXT, enter_cert TEXT, enter_cert_filetype TEXT, enter_address TEXT, enter_postcode TEXT, contact_name TEXT, contact_mobile TEXT,contact_email TEXT,contact_fax TEXT,remark TEXT,create_time TEXT,creator TEXT,review_status TEXT,is_primary TEXT,editable TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_dept (_id INTEGER primary key autoincrement, enter_code TEXT,dept_id TEXT, dept_pid TEXT,deptname TEXT, emp_amount TEXT,level TEXT,sort_no INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS reg_employee (_id INTEGER primary key autoincrement, emp_id TEXT, dept_id TEXT, enter_code TEXT,emp_name TEXT, emp_mobile TEXT,emp_sex TEXT, emp_position TEXT, emp_email TEXT, operator TEXT,level TEXT,sort_no INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS per_info (_id INTEGER primary key autoincrement, mobile TEXT, tags TEXT, timestamp TEXT,big_head_timestamp TEXT, avatar_url TEXT, large_avatar_url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS recommend (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS attention (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS current (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, last_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS myapp (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0, base_app_id TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS my_commonly_app (_id INTEGER primary key autoincrement, enter_code TEXT, commonly_type TEXT, base_app_id TEXT, app_logo TEXT, app_sort INTEGER)");
		// Matches the imroster constants declared above.
		db.execSQL("CREATE TABLE IF NOT EXISTS imroster (_id INTEGER primary key autoincrement, onconid TEXT, nickname TEXT,isreg TEXT)");
		// Errors inside createGiffaceTable are logged there, so the tables after it are still
		// created.
		createGiffaceTable(db);
		// Same columns as the table the oldVersion < 7 step creates.
		db.execSQL("Create TABLE IF NOT EXISTS personal_contact_backup (_id INTEGER primary key autoincrement, uuid text,contact_id text,name text,photo text,company text,department text,title text,mphone1 text,mphone2 text,mphone3 text,ofphone text,hphone text,fax text,email1 text,email2 text,email3 text,waddress text,faddress text,homepage text,onconaccount text,extra_1 text,extra_2 text,extra_3 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS all_app (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS all_app_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)");
		// Includes enter_code, enter_name and enter_abbreviation, which older files get from the
		// oldVersion < 50 ALTERs.
		db.execSQL("CREATE TABLE IF NOT EXISTS nickname (_id INTEGER primary key autoincrement, mobile TEXT, name TEXT, upd_time TEXT, enter_code TEXT, enter_name TEXT, enter_abbreviation TEXT)");
		// Uses onoroff, the same column the oldVersion < 12 rebuild gives existing files.
		db.execSQL("CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onoroff TEXT)");
		
		// The tables from here on come from the shared builders that onUpgrade also calls, so both
		// paths produce the same DDL for them.
		createAppNotiTable(db);
		createFcNotiTable(db);
		createPublicAccountTable(db);
		createMycollTable(db);
		createCompanylistTable(db);
		createAppviewcategorylistTable(db);
		createAppAdTable(db);
		createPublicAccountIndicatorTable(db);
		createAllPublicAccountTable(db);	
		createImrosterFromfriendTable(db);
		createSonglistTables(db);
		createDownloadedTable(db);
		createMClubTable(db);
		createDeproomRelationTable(db);
		createAppsRecommendTable(db);
    	createConnectionsTable(db);
        // createVideoConfTable and createTopcontactTable call db.execSQL directly, so a failure in
        // either one ends onCreate there.
        createVideoConfTable(db);
        createTopcontactTable(db);
        createMsgmorefuncTable(db);
        createAppFormBgTable(db);
        createLuckypacketPayTable(db);
        createRecentAppTable(db);
        createAllServiceTables(db);
        createEpTables(db);
        createLuckypacketExpiredTable(db);
        createLinkmanTable(db);
        createBusicardTable(db);
	}
	
	/**
	 * Receives the version stored in the file. Every block tests only oldVersion, so it applies
	 * each step newer than the file and never reads newVersion. Blocks are not in ascending order,
	 * and some statements run on every upgrade, relying on IF NOT EXISTS. From version 45, for
	 * example, it runs the unconditional creates and indexes plus the < 46, < 47, < 48 and < 50
	 * blocks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Each ALTER goes through execSQL, so an already present column or a missing table is
	    // logged and skipped instead of aborting the upgrade.
	    if(oldVersion < 2) {
	        execSQL(db, "ALTER TABLE imroster ADD COLUMN isreg TEXT DEFAULT '0'");
	        execSQL(db, "ALTER TABLE org ADD COLUMN real_name TEXT");
	        execSQL(db, "ALTER TABLE org ADD COLUMN additional TEXT");
	    }
	    
	    if(oldVersion < 4) {
	        // 通讯录企业和部门人数
	        execSQL(db, "ALTER TABLE org ADD COLUMN mem_num INTEGER");
	        execSQL(db, "ALTER TABLE department ADD COLUMN mem_num INTEGER");
	    }
	    
	    // The try logs failures the same way execSQL would. createGiffaceTable then rebuilds the
	    // expression table as well.
	    if(oldVersion < 7) {
	        try {
	            db.execSQL("Create TABLE IF NOT EXISTS personal_contact_backup " +
	                    "(_id INTEGER primary key autoincrement, " +
	                    "uuid text," +
	                    "contact_id text," +
	                    "name text," +
	                    "photo text," +
	                    "company text," +
	                    "department text," +
	                    "title text," +
	                    "mphone1 text," +
	                    "mphone2 text," +
	                    "mphone3 text," +
	                    "ofphone text," +
	                    "hphone text," +
	                    "fax text," +
	                    "email1 text," +
	                    "email2 text," +
	                    "email3 text," +
	                    "waddress text," +
	                    "faddress text," +
	                    "homepage text," +
	                    "onconaccount text," +
	                    "extra_1 text," +
	                    "extra_2 text," +
	                    "extra_3 text)");
	        } catch (Exception e) {
	            Log.error(e);
			}
	        createGiffaceTable(db);
	    }
	    
	    // Brings myapp's classification and priority columns up to the layout onCreate builds.
	    if(oldVersion < 8) {
	        execSQL(db, "alter table myapp add column param TEXT");
	        execSQL(db, "alter table myapp add column app_class1_name TEXT");
	        execSQL(db, "alter table myapp add column app_class1_priority TEXT");
	        execSQL(db, "alter table myapp add column app_class1_code TEXT");
	        execSQL(db, "alter table myapp add column app_class2_name TEXT");
	        execSQL(db, "alter table myapp add column app_class2_priority TEXT");
	        execSQL(db, "alter table myapp add column app_class2_code TEXT");
	        execSQL(db, "alter table myapp add column priority TEXT");
	    }

	    // app_class is created here without logourl and upd_time; the < 18 and < 21 steps add
	    // those two columns later.
	    if(oldVersion < 9) {
	        execSQL(db, "CREATE TABLE IF NOT EXISTS all_app (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT)");
	        execSQL(db, "CREATE TABLE IF NOT EXISTS all_app_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)");
	        execSQL(db, "CREATE TABLE IF NOT EXISTS app_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT)");
	    }
	    
	    if(oldVersion < 10) {
	        // Seven-column form of public_account; model, auto_reply_status and menu_status come
	        // from the < 21 ALTERs.
	        execSQL(db,"CREATE TABLE IF NOT EXISTS public_account (_id INTEGER primary key autoincrement, id TEXT, name TEXT, desc TEXT, menu TEXT, upd_time TEXT, hasorder TEXT)");
	    }

	    // nickname gets only four columns here, and the enter_* columns come at < 50. transform is
	    // created with onandoff, which the < 12 step replaces.
	    if(oldVersion < 11) {
	        execSQL(db, "CREATE TABLE IF NOT EXISTS nickname (_id INTEGER primary key autoincrement, mobile TEXT, name TEXT, upd_time TEXT)");
	        execSQL(db, "CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onandoff TEXT)");
	    }
	    
	    // Both tries swallow failures without logging. transform is dropped and recreated with
	    // onoroff, so its rows are lost, and an upgrade from below 11 creates it in the step above
	    // only to rebuild it here.
	    if(oldVersion < 12) {
	    	try {
	    		createMycollTable(db);
			} catch (Exception e) {
			}
	    	try {
	    		db.execSQL("DROP TABLE IF EXISTS transform");
	    		db.execSQL("CREATE TABLE IF NOT EXISTS transform (_id INTEGER primary key autoincrement, phonenum TEXT, onoroff TEXT)");
			} catch (Exception e) {
			}
	    }
	    
        // The DEFAULT gives every existing row a sort_no of 0.
        if(oldVersion < 13) {
        	try {
        		db.execSQL("alter table reg_dept add column sort_no INTEGER DEFAULT 0");
			} catch (Exception e) {
			}
        	try {
        		db.execSQL("alter table reg_employee add column sort_no INTEGER DEFAULT 0");
			} catch (Exception e) {
			}
        }
        
        // A failure here is caught and dropped without logging.
        if(oldVersion < 17) {
        	try {
        		createCompanylistTable(db);
			} catch (Exception e) {
			}
        }
        
        // The two table builders throw on failure, while the ALTERs are only logged. logourl
        // extends the app_class table created in the < 9 step.
        if(oldVersion < 18) {
        	createAppviewcategorylistTable(db);
        	
        	createAppAdTable(db);
        	
        	execSQL(db, "alter table myapp add column category_code TEXT");
	        execSQL(db, "alter table myapp add column category_name TEXT");
	        execSQL(db, "alter table myapp add column upd_time TEXT");
	        execSQL(db, "alter table app_class add column logourl TEXT");
        }
        
        // Both builders route through execSQL, so failures are logged.
        if(oldVersion < 19) {
        	createPublicAccountIndicatorTable(db);
	        createAllPublicAccountTable(db);	        
        }
        
        // Creates the two attention tables for files older than version 20.
        if(oldVersion < 20) {
        	createAttentionPersonTable(db);
			createAttentionRecommendTable(db);
        }
        
        if(oldVersion < 29) {
        	// 重建gifface表
        	createGiffaceTable(db);
        }
        
        // Adds big_head_timestamp to per_info tables that lack it.
        if(oldVersion < 30) {
			execSQL(db,"alter table per_info add column big_head_timestamp TEXT");
        }
        if(oldVersion < 31) {
        	execSQL(db,"alter table mycoll add column msg_texttitle TEXT");
        }
        
        // These four builders run on every upgrade regardless of oldVersion and do nothing for
        // tables already present. createPublicAccountTable must stay ahead of the < 21 ALTERs.
        createImrosterFromfriendTable(db);
        createPublicAccountTable(db);
        createAppNotiTable(db);
        createFcNotiTable(db);
        
        if(oldVersion < 21) {
        	execSQL(db,"alter table public_account add column model TEXT");
        	execSQL(db,"alter table public_account add column auto_reply_status TEXT");
        	execSQL(db,"alter table public_account add column menu_status TEXT");
        	// Completes the app_class table created in the < 9 step.
        	execSQL(db,"alter table app_class add column upd_time TEXT");
        }
        
        if(oldVersion < 22) {
        	// Builds playlist with localPath already present.
        	createPlaylistTable(db);
        }
        
        // Both run on every upgrade and throw on failure.
        createDeproomRelationTable(db);
        createAppsRecommendTable(db);
        
        if(oldVersion < 28) {
        	createDownloadedTable(db);
        }

        // Adds localPath to playlist tables that lack it.
        if(oldVersion < 29) {
	         execSQL(db,"alter table playlist add column localPath TEXT");
        }
        
        if (oldVersion < 30) {
			// Adds path and logo to songlistsongs tables that lack them.
			execSQL(db, "alter table songlistsongs add column path TEXT");
			execSQL(db, "alter table songlistsongs add column logo TEXT");
		}
        
        if(oldVersion < 31) {
            createMClubTable(db);
        	execSQL(db, "alter table songlistsongs add column logo TEXT");
        }

        if(oldVersion < 36) {
            // Brings companylist tables created before this column up to the layout in
            // createCompanylistTable.
            execSQL(db,"alter table companylist add column eip_role TEXT");
        }

        // Runs on every upgrade; this builder and createTopcontactTable call db.execSQL directly,
        // so a failure propagates out of onUpgrade.
        createVideoConfTable(db);

		// Recreates the indexes onCreate builds; IF NOT EXISTS leaves files that already have them
		// untouched.
		db.execSQL("CREATE index IF NOT EXISTS idxT1 on member(empid)");
		db.execSQL("CREATE index IF NOT EXISTS idxT2 on department(deptid)");
        createTopcontactTable(db);
        
        if(oldVersion < 37) {
            // The defaults fill existing rows, so every stored member gets visible and hide of
            // '0', and every department gets hide of '0'.
            execSQL(db, "alter table member add column visible TEXT default '0'");
            execSQL(db, "alter table department add column hide TEXT default '0'");
            execSQL(db, "alter table member add column hide TEXT default '0'");
        }
        
        if(oldVersion < 38) {
            // Existing myapp rows get location 0 and browser 'in'.
            execSQL(db, "alter table myapp add column location int default 0");
            execSQL(db, "alter table myapp add column browser TEXT default 'in'");
        }

        if(oldVersion < 39) {
            createMsgmorefuncTable(db);
        }

        if(oldVersion < 40) {
            // For a table the < 39 step just built, these columns exist already, so the ALTERs are
            // logged and skipped.
            execSQL(db, "alter table msgmorefunc add column app_name TEXT");
            execSQL(db, "alter table msgmorefunc add column biz_code TEXT");
            execSQL(db, "alter table msgmorefunc add column app_version TEXT");
        }
        
        if(oldVersion < 41) {
            // Adds the avatar URL columns to per_info tables that lack them.
            execSQL(db, "alter table per_info add column avatar_url TEXT");
            execSQL(db, "alter table per_info add column large_avatar_url TEXT");
        }

        if(oldVersion < 42) {
            createAppFormBgTable(db);
        }
        
        if(oldVersion < 43) {
            createLuckypacketPayTable(db);
        }
        
        if(oldVersion < 44) {
            createRecentAppTable(db);
        }

        if(oldVersion < 45) {
            // Creates the service tables and the ep tables for files older than version 45.
            createAllServiceTables(db);
            createEpTables(db);
        }
        
        if(oldVersion < 46) {
        	createLuckypacketExpiredTable(db);
        }
        
        if(oldVersion < 47) {
        	// Both tables route through execSQL.
        	createLinkmanTable(db);
        	createBusicardTable(db);
        }
        
        if(oldVersion < 48) {
        	// Adds pinyin to linkman tables that lack it.
        	execSQL(db, "alter table linkman add column pinyin TEXT");
        }
        
        if (oldVersion < 50) {
			// Existing departments get coop '0' and power 'M'.
			execSQL(db, "alter table department add column coop TEXT default '0'");
			execSQL(db, "alter table department add column power TEXT default 'M'");
			// What onCreate has and no step above adds.
			execSQL(db, "alter table myapp add column base_app_id TEXT");
			execSQL(db, "CREATE TABLE IF NOT EXISTS my_commonly_app (_id INTEGER primary key autoincrement, enter_code TEXT, commonly_type TEXT, base_app_id TEXT, app_logo TEXT, app_sort INTEGER)");
			execSQL(db, "alter table nickname add column enter_code TEXT");
			execSQL(db, "alter table nickname add column enter_name TEXT");
			execSQL(db, "alter table nickname add column enter_abbreviation TEXT");
			execSQL(db, "CREATE TABLE IF NOT EXISTS attention_phone (_id INTEGER primary key autoincrement, account TEXT,mobile TEXT,nickname TEXT,attention_status TEXT,charindex TEXT,groupid TEXT,entercode TEXT,empid TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT)");
			createConnectionsTable(db);
			createSonglistTables(db);
		}
	}

    /**
     * Service counterparts of the app tables, following the layouts of all_app, all_app_detail,
     * app_class, myapp, app_noti, appviewcategorylist, apps_recommend and app_ad, with all_service
     * adding an app_class column. Most statements use execSQL, but services_recommend and
     * service_ad call db.execSQL directly. Those two are the only ones that can throw to onCreate
     * or to the < 45 step.
     */
    public void createAllServiceTables(SQLiteDatabase db) {
        execSQL(db, "CREATE TABLE IF NOT EXISTS all_service (_id INTEGER primary key autoincrement, classname TEXT, classlevel TEXT, sortfields TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, update_time TEXT, app_logo TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_desc_url TEXT, install_url TEXT, load_url TEXT, packagename TEXT, install_status TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, app_class TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS all_service_detail (_id INTEGER primary key autoincrement, app_id TEXT, app_size TEXT, required TEXT, copyright TEXT, app_desc TEXT, app_level TEXT, recommend TEXT, screenimgid TEXT, screenimgurl TEXT, price TEXT, pricetype TEXT, duration TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS service_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS myservice (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS service_noti(_id INTEGER primary key autoincrement, app_id TEXT, content TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS serviceviewcategorylist (_id INTEGER primary key autoincrement, code TEXT, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS services_recommend (_id INTEGER primary key autoincrement, recommend_id TEXT, name TEXT, logourl TEXT, remark TEXT, webpageurl TEXT, udp_time TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS recent_service (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS service_ad (_id INTEGER primary key autoincrement, appad_id TEXT, url TEXT, messageurl TEXT, upd_time TEXT)");
        execSQL(db, "CREATE TABLE IF NOT EXISTS main_service_class (_id INTEGER primary key autoincrement, id TEXT, name TEXT, level TEXT, code TEXT, priority TEXT, logourl TEXT, upd_time TEXT)");
		execSQL(db, "CREATE TABLE IF NOT EXISTS main_service_recommend (_id INTEGER primary key autoincrement, enter_code TEXT, empid TEXT, app_id TEXT, app_type TEXT, app_name TEXT, app_version TEXT, app_logo_url TEXT, app_rel_time TEXT, app_author TEXT, app_remarks TEXT, app_install_url TEXT, app_load_url TEXT, app_packagename TEXT, app_transact_key TEXT, param TEXT, app_class1_name TEXT, app_class1_priority TEXT, app_class1_code TEXT, app_class2_name TEXT, app_class2_priority TEXT, app_class2_code TEXT, priority TEXT, category_code TEXT, category_name TEXT,upd_time TEXT,browser TEXT default 'in',location int default 0)");
    }

    /**
     * Called by onCreate and on every upgrade; throws on failure.
     */
    public void createTopcontactTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS topcontact (_id INTEGER primary key autoincrement, contact_name TEXT, contact_mobile TEXT, contact_desc TEXT, header_img TEXT, call_times TEXT, p2p_times TEXT, email_times TEXT, communication_times TEXT, update_time TEXT, upd_time TEXT)");
    }
    
    /**
     * Called by onCreate and on every upgrade; throws on failure.
     */
    public void createVideoConfTable(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS video_conf (_id INTEGER primary key autoincrement, msgid TEXT, roomid TEXT, image TEXT, title TEXT, content TEXT)");
    }
}
