/*
 * Defines the app's local SQLite schema and a shared background queue for database work.
 * SQLiteOpenHelper calls onCreate the first time a database file is opened, and onCreate builds
 * CREATE TABLE statements from the table-name constants and executes them in sequence; onUpgrade
 * reuses onCreate. Separately, addRunnableToupdateSqliteByThread appends tasks to a static list
 * guarded by that list's monitor and starts a worker thread only when none is running. The worker
 * runs the tasks first in, first out, one at a time, and clears the thread reference when the list
 * empties so that the next addition starts a fresh worker.
 */
package com.torreren.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通使用的openHelper
 * 
 */
public class CommonSQLiteOpenHelper extends SQLiteOpenHelper{
	/**
	 * Log tag shared by every message of the update queue, so the worker's lifecycle can be
	 * followed in logcat by filtering on it.
	 */
	private static final String TAG = "updateSqliteThread";
	
	/**
	 * File name used only by deleteDatabase; the constructor opens whatever name its caller
	 * passes, which may differ.
	 */
	public static final String DB_NAME = "sdnettv.db";
	/**
	 * Passed to SQLiteOpenHelper, which stores it in the database; raising it makes the helper
	 * call onUpgrade on databases created with a lower number.
	 */
	public static final int DB_VERSION = 1;
	//更新时间表名
	public static final String UPDATE_TIME_TABLE_NAME = "UpdateTimeTable";
	
	//TOP广告
	public static final String TOP_ADS_TABLE = "TopAdsTable";
	//直播频道表
	public static final String TV_LIST_TABLE_NAME = "OnlineTVTable";
	//直播电台表
	public static final String AV_LIST_TABLE_NAME = "OnlineAVTable";
	//点播视频表(最新)
	public static final String TV_DEMAND_TABLE_NAME_NEW = "TvDemandTable";
	//点播视频表(推荐)
	public static final String TV_DEMAND_TABLE_NAME_REC = "TvDemandRecTable";
	//音乐列表
	public static final String MUSIC_TABLE_NAME = "MusicTable";
	//音乐详情
	public static final String MUSIC_DETAIL_TABLE_NAME = "MusicDetailTable";
	//专题列表表
	public static final String SUBJECT_LIST_TABLE_NAME = "SubjectListTable";
	//专题视频详情表
	public static final String SUBJECT_VIDEO_TABLE_NAME = "SubjectDetailsVideoTable";
	//专题音频详情表
	public static final String SUBJECT_AUDIO_TABLE_NAME = "SubjectDetailsAuidoTable";
	//专题书籍详情表
	public static final String SUBJECT_BOOK_TABLE_NAME = "SubjectDetailsBookTable";
	public static final String SUBJECT_MICROBLOG_TABLE_NAME = "SubjectDetailsMicroblogTable";
	/**
	 * Used as a table name in onCreate, although MusicDetailTable also has a column with the same
	 * text, programType.
	 */
	public static final String PROGRAM_TYPE = "programType";
	public static final String PROGRAM_TYPE_REC = "programTypeRec";
	//书籍列表
	public static final String BOOK_LIST_TABLE_NAME = "BookListTable";
	
	//客户评论表
	public static final String CUSTOMER_COMMENT_TABLE = "CustomerCommentTable";
	
	//首页最新娱乐表                               
	public static final String MAIN_RECOMEND_TABLE_NAME = "MainRecomendTable";
	
	//首页公告表
	public static final String MAIN_ANNOUNCEMENT_NAME = "MainAnnouncementTable";
	
	//首页直播视频表
	public static final String MAIN_RECOMEND_LIVEVIDEO_TABLE = "MainLiveVideoTable";
	
	//微博列表表(最新)
	public static final String  MICROBLOG_LIST_TABLE_NEW = "MicroblogListNewTable";
	//微博列表表(推荐)
	public static final String  MICROBLOG_LIST_TABLE_REC = "MicroblogListRecTable";
	
	public static final String  PROVINCE_TABLE = "provinceTable";
	
	public static final String  CITY_TABLE = "cityTable";
	
	public static final String CUSTOMER_INFO_TABLE = "customerInfoTable";
	
	public static final String WEB_SITE_TABLE = "webSiteTable";
	
	public static final String ITEM_TYPE = "itemType";;
	
	public static final String ANNOUNCEMENT_TABLE = "announcementListTable";;
	
	//启动另一个线程来进行Sqlite的更新工作，这样其它的线程就不会处于阻塞状态
	private static Thread updateSqliteThread = null;
	//储藏用于本地数据库更新操作的Runnable对象
	private static List<Runnable> runnablesList = new ArrayList<Runnable>();

	/**
	 * A null factory makes SQLite use its default cursors; the version is always DB_VERSION,
	 * whatever the name.
	 */
	public CommonSQLiteOpenHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	/**
	 * 创建本地数据库的各个表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Reassigned to a new StringBuilder before each table, so each statement starts empty
		// rather than carrying the previous table's text; execSQL runs one statement per call.
		StringBuilder SQL;
		/*************************************************数据库表******************************************************************/
		
		//创建更新时间表
		SQL = new StringBuilder();
		// The leading space before CREATE is harmless; SQLite ignores surrounding whitespace, as
		// it does for the other padded fragments.
		SQL.append(" CREATE TABLE ").append(UPDATE_TIME_TABLE_NAME);
		SQL.append(" ( ");
		//针对表来确定的
		SQL.append(" TableName VARCHAR(100), ");
		//针对表中哪行来确定的
		SQL.append(" WitchLines VARCHAR(300) DEFAULT '', ");
		//更新时间
		SQL.append(" UpdateDateTime TEXT NOT NULL, ");
		//该表总数
		SQL.append(" totalCount INTEGER NOT NULL, ");
				
		// Composite key: one row per pair of table name and line selector, so recording a second
		// time for the same pair fails unless the caller replaces the row.
		SQL.append(" PRIMARY KEY(TableName,WitchLines) ");
		SQL.append(" ) ");
		// execSQL throws SQLException on a bad statement or an existing table; SQLiteOpenHelper
		// runs onCreate inside a transaction, so such a failure rolls back every table created
		// before it.
		db.execSQL(SQL.toString());
		
		//创建TOP广告表
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(TOP_ADS_TABLE);
		SQL.append(" ( ");
		// INTEGER PRIMARY KEY makes this column SQLite's rowid alias, so inserting a null id gets
		// a new unique number and a repeated id is rejected.
		SQL.append(" advertisementId INTEGER PRIMARY KEY, ");
		//广告名称
		SQL.append(" advName VARCHAR(100) NOT NULL, ");
		//广告图片
		SQL.append(" adveUrl VARCHAR(200) NOT NULL, ");
		//目标地址
		SQL.append(" targetUrl VARCHAR(200) NOT NULL, ");
		//打开方式
		SQL.append(" targetType INTEGER, ");
		//投放终端
		SQL.append(" showTypeLimit INTEGER, ");
		//活动投放位置
		SQL.append(" positions VARCHAR(100) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//直播视频表  
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(TV_LIST_TABLE_NAME);
		SQL.append(" ( ");
		// No key or uniqueness here, so inserting the same liveVideoId twice stores two rows;
		// refreshing the list needs a delete first to avoid duplicates.
		SQL.append(" liveVideoId INTEGER , ");
		//节目名称
		SQL.append(" programName VARCHAR(100) NOT NULL, ");
		//LOGO地址
		SQL.append(" flagImg VARCHAR(200) NOT NULL, ");
		// rtsp
		SQL.append(" rtsp VARCHAR(200) , ");
		// 播放预告
		SQL.append(" showBroadcast VARCHAR(100), ");
		// 当前正在播放
		SQL.append(" nowBroadcast VARCHAR(100), ");
		// 即将播放
		SQL.append(" nextBroadcast VARCHAR(100), ");
		// 运营商名称
		SQL.append(" realName VARCHAR(100), ");
		// 视频分类
		SQL.append(" mark VARCHAR(20), ");
		//同接人数
		SQL.append(" popularNum VARCHAR(10), ");
		//互动人数
		SQL.append(" interactiveNum VARCHAR(20) ");
		
		// VARCHAR lengths such as (10) are not enforced by SQLite; they only give the column text
		// affinity, so longer values are stored whole.
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//直播音频表
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(AV_LIST_TABLE_NAME);
		SQL.append(" ( ");
		// Same columns as the live video table except that popularNum and interactiveNum are
		// absent, so code that writes both tables cannot share one column set.
		SQL.append(" liveVideoId INTEGER , ");
		//节目名称
		SQL.append(" programName VARCHAR(100) NOT NULL, ");
		//LOGO地址
		SQL.append(" flagImg VARCHAR(200) NOT NULL, ");
		// rtsp
		SQL.append(" rtsp VARCHAR(200) , ");
		// 播放预告
		SQL.append(" showBroadcast VARCHAR(100), ");
		// 当前正在播放
		SQL.append(" nowBroadcast VARCHAR(100), ");
		// 即将播放
		SQL.append(" nextBroadcast VARCHAR(100), ");
		// 运营商名称
		SQL.append(" realName VARCHAR(100), ");
		// 分类
		SQL.append(" mark VARCHAR(20) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//点播视频数据库(最新)
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(TV_DEMAND_TABLE_NAME_NEW);
		SQL.append(" ( ");
		// Like the live tables, videoId has no key, so repeated inserts of one video keep every
		// copy.
		SQL.append(" videoId INTEGER , ");
		//视频名称
		SQL.append(" videoName VARCHAR(100) NOT NULL, ");
		//视频LOGO
		SQL.append(" videoImg VARCHAR(200), ");
		//频道
		SQL.append(" channel Integer, ");
		//省台名称
		SQL.append(" programName VARCHAR(100), ");
		//收藏表ID
		SQL.append(" customerCollectionId Integer,");
		//运营商名称
		SQL.append(" realName VARCHAR(100), ");
		//播放时间
		SQL.append(" playTime VARCHAR(30), ");
		//视频分类
		SQL.append(" mark VARCHAR(30), ");
		//节目表ID
		SQL.append(" program Integer ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//点播视频数据库(推荐)
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(TV_DEMAND_TABLE_NAME_REC);
		SQL.append(" ( ");
		// Same first ten columns as the newest-video table, followed by popularNum, interactiveNum
		// and rank, which exist only in this recommended variant.
		SQL.append(" videoId INTEGER , ");
		//视频名称
		SQL.append(" videoName VARCHAR(100) NOT NULL, ");
		//视频LOGO
		SQL.append(" videoImg VARCHAR(200), ");
		//频道
		SQL.append(" channel Integer, ");
		//省台名称
		SQL.append(" programName VARCHAR(100), ");
		//收藏表ID
		SQL.append(" customerCollectionId Integer,");
		//运营商名称
		SQL.append(" realName VARCHAR(100), ");
		//播放时间
		SQL.append(" playTime VARCHAR(30), ");
		//视频分类
		SQL.append(" mark VARCHAR(30), ");
		//节目表ID
		SQL.append(" program Integer, ");
		//同接人数
		SQL.append(" popularNum VARCHAR(10) , ");
		//互动人数
		SQL.append(" interactiveNum VARCHAR(10) , ");
		//排名
		SQL.append(" rank VARCHAR(5)");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//音乐列表数据库
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(MUSIC_TABLE_NAME);
		SQL.append(" ( ");
		//ID
		SQL.append(" musicTableId INTEGER PRIMARY KEY, ");
		// programTypeId is a plain column with no foreign key, so SQLite does not check it against
		// any other table.
		SQL.append(" programTypeId INTEGER, ");

		//条目名称
		SQL.append(" itemsName VARCHAR(100) NOT NULL, ");
		//音乐LOGO
		SQL.append(" flagImg VARCHAR(200) NOT NULL, ");
		//播放时长
		SQL.append(" playTime VARCHAR(100), ");
		//音乐节目名称
		SQL.append(" programName VARCHAR(100) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//专题列表表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(SUBJECT_LIST_TABLE_NAME);
		SQL.append(" ( ");
		//ID
		SQL.append(" subjectId INTEGER , ");
		//专题种类
		SQL.append(" subjectTypeName VARCHAR(100) NOT NULL, ");
		//专题名称
		SQL.append(" subjectName VARCHAR(100), ");
		//专题LOGO
		SQL.append(" flagImg VARCHAR(200) ,");
		// recommendName and mark allow null; only subjectTypeName is required in this table.
		SQL.append(" recommendName VARCHAR(200) ,");
		SQL.append(" mark VARCHAR(100) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());

		//专题视频详情表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(SUBJECT_VIDEO_TABLE_NAME);
		SQL.append(" ( ");
		//ID
		SQL.append(" videoId INTEGER PRIMARY KEY, ");
		//视频名称
		SQL.append(" videoName VARCHAR(100) NOT NULL, ");
		//视频LOGO
		SQL.append(" videoImg VARCHAR(200) NOT NULL, ");
		//节目名称
		SQL.append(" programName VARCHAR(100), ");
		// contentType is free text, and only the id, name and image are required.
		SQL.append(" contentType VARCHAR(100), ");
		//收藏表ID
		SQL.append(" customerCollectionId Integer,");		
		//节目表ID
		SQL.append(" program Integer, ");
		//频道表ID
		SQL.append(" channel Integer ,");
		// mark is declared Integer here but VARCHAR in the other detail tables; INTEGER affinity
		// stores numeric-looking text such as '12' as the number 12.
		SQL.append(" mark Integer ");
		
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//专题音频详情表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(SUBJECT_AUDIO_TABLE_NAME);
		SQL.append(" ( ");
		//ID
		SQL.append(" audioId INTEGER PRIMARY KEY, ");
		//音频名称
		SQL.append(" audioName VARCHAR(100) NOT NULL, ");
		//音频LOGO
		SQL.append(" audioImg VARCHAR(200) NOT NULL, ");
		//子类型名称
		SQL.append(" sonTypeString VARCHAR(100), ");
		SQL.append(" contentType VARCHAR(100), ");
		//收藏表id
		SQL.append(" customerCollectionId Integer, ");
		//belongType
		SQL.append(" belongType Integer, ");
		//子类型ID
		SQL.append(" sonType Integer ,");
		//mark
		SQL.append(" mark VARCHAR(20) ");	
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());

		//专题书籍详情表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(SUBJECT_BOOK_TABLE_NAME);
		SQL.append(" ( ");
		//书籍ID
		SQL.append(" bookId INTEGER PRIMARY KEY, ");
		//书籍名称
		SQL.append(" bookName VARCHAR(100) NOT NULL, ");
		//书籍图片
		SQL.append(" bookImg VARCHAR(200) NOT NULL, ");
		//作者
		SQL.append(" author VARCHAR(100), ");
		//副标题
		SQL.append(" subtitle VARCHAR(100), ");
		//收藏表ID
		SQL.append(" customerCollectionId Integer, ");
		//书籍种类名称
		SQL.append(" belongTypeName VARCHAR(20), ");
		SQL.append(" mark VARCHAR(20) ");	
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建音乐详情表
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(MUSIC_DETAIL_TABLE_NAME);
		SQL.append(" ( ");
		// audioId has no key in this table, unlike the subject audio table, so the same track can
		// appear in several rows.
		SQL.append(" audioId INTEGER , ");
		//音频名称
		SQL.append(" audioName VARCHAR(100) NOT NULL, ");
		//收藏表Id
		SQL.append(" customerCollectionId INTEGER, ");
		//音频地址
		SQL.append(" audioUrl VARCHAR(200) , ");
		// 音频LOGO
		SQL.append(" audioImg VARCHAR(200) , ");
		// 音频长度
		SQL.append(" audioLong VARCHAR(50) , ");
		// 演唱者
		SQL.append(" singer VARCHAR(50), ");
		// playTime
		SQL.append(" playTime VARCHAR(50), ");
		// 节目种类
		SQL.append(" programType VARCHAR(100), ");
		// 子类型ID
		SQL.append(" sonType INTEGER, ");
		// 子类型名称
		SQL.append(" sonTypeString VARCHAR(100), ");
		// 运营商名称
		SQL.append(" realName VARCHAR(100), ");
		// mark 音乐类别
		SQL.append(" mark VARCHAR(50), ");
		// mounth
		SQL.append(" mounth VARCHAR(50) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		
		//创建programType表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(PROGRAM_TYPE);
		SQL.append(" ( ");
		//programTypeId
		SQL.append(" programTypeId INTEGER , ");
		//itemsName
		SQL.append(" itemsName VARCHAR(50) NOT NULL, ");
		//图片
		SQL.append(" flagImg VARCHAR(100) , ");
		// programName and description have no NOT NULL rule; only itemsName must be supplied.
		SQL.append(" programName VARCHAR(100),");
		SQL.append(" description VARCHAR(200),");
		//节目ID
		SQL.append(" programId INTEGER , ");
		SQL.append(" programUrl VARCHAR(100) , ");
		SQL.append(" playTime VARCHAR(50) ,");
		SQL.append(" mark VARCHAR(50) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建programTypeRec表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(PROGRAM_TYPE_REC);
		SQL.append(" ( ");
		//programTypeId
		SQL.append(" programTypeId INTEGER , ");
		//itemsName
		SQL.append(" itemsName VARCHAR(50) NOT NULL, ");
		//图片
		SQL.append(" flagImg VARCHAR(100) , ");
		// Compared with programType, this table drops programUrl, adds the popularity, interaction
		// and rank columns, and limits playTime to VARCHAR(20); SQLite does not enforce that
		// length.
		SQL.append(" playTime VARCHAR(20),");
		SQL.append(" programName VARCHAR(100),");
		SQL.append(" description VARCHAR(200),");
		//节目ID
		SQL.append(" programId INTEGER , ");
		SQL.append(" mark VARCHAR(50) , ");
		//同接人数
		SQL.append(" popularNum VARCHAR(10) , ");
		//互动人数
		SQL.append(" interactiveNum VARCHAR(10) , ");
		//排名
		SQL.append(" rank VARCHAR(5)");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建书籍表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(BOOK_LIST_TABLE_NAME);
		SQL.append(" ( ");
		//书籍Id
		SQL.append(" bookId INTEGER , ");
		//书籍名称
		SQL.append(" bookName VARCHAR(50) NOT NULL, ");
		//书籍图片
		SQL.append(" bookImg VARCHAR(200) NOT NULL, ");
		//副标题
		SQL.append(" subtitle VARCHAR(100), ");
		//所属类型ID
		SQL.append(" belongType Integer, ");
		//所属类型名称
		SQL.append(" belongTypeName VARCHAR(50) ,");
		//作者
		SQL.append(" author VARCHAR(50), ");
		//mark
		SQL.append(" mark VARCHAR(50),");
		//运营商名称
		SQL.append(" realName VARCHAR(100),");
		//备用字段
		SQL.append(" temp1 VARCHAR(100)");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建评论表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(CUSTOMER_COMMENT_TABLE);
		SQL.append(" ( ");
		// Rowid alias used as this table's own key, separate from customerCommitId, so the same
		// comment id may be stored more than once.
		SQL.append(" customerCommitTableId INTEGER PRIMARY KEY , ");
		//评论表ID
		SQL.append(" customerCommitId INTEGER, ");
		//评论人名字
		SQL.append(" customerName VARCHAR(50), ");
		//等级名称
		SQL.append(" gradeName VARCHAR(50), ");
		//creatTime
		SQL.append(" createTime VARCHAR(30), ");
		//性别
		SQL.append(" sex Integer, ");
		//评论内容
		SQL.append(" content VARCHAR(200) ,");
		//customerID
		SQL.append(" customerId VARCHAR(50), ");
		//节目种类ID
		SQL.append(" programType VARCHAR(20),");
		//节目ID
		SQL.append(" programId VARCHAR(50), ");
		// Free-text column with no constraint; only the generated row id is required here.
		SQL.append(" type VARCHAR(50) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建最新娱乐表
		SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ").append(MAIN_RECOMEND_TABLE_NAME);
		SQL.append(" ( ");
		// 节目ID
		SQL.append(" programId INTEGER , ");
		// 节目名称
		SQL.append(" programName VARCHAR(100) NOT NULL, ");
		// 节目内容种类
		SQL.append(" recommendType VARCHAR(50) NOT NULL, ");
		// 播放长度
		SQL.append(" playTime VARCHAR(50) , ");
		//节目封面
		SQL.append(" programImg VARCHAR(100) , ");
		//集数
		SQL.append(" totalSets VARCHAR(100), ");
		//更新至
		SQL.append(" updateSets VARCHAR(100), ");
		// 当前播放
		SQL.append(" nowBroadcast VARCHAR(100), ");
		//作者
		SQL.append(" author VARCHAR(100), ");
		// 分类
		SQL.append(" mark VARCHAR(20) ");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建首页公告表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(MAIN_ANNOUNCEMENT_NAME);
		SQL.append(" ( ");
		// announcementId has no key, so repeated loads append duplicate rows unless old rows are
		// deleted first.
		SQL.append(" announcementId INTEGER, ");
		//title
		SQL.append(" title VARCHAR(200), ");
		//createTime
		SQL.append(" createTime VARCHAR(50) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		SQL = new StringBuilder();
		// Home-page live list: a subset of the live video table's columns without the stream
		// address or schedule fields.
		SQL.append(" CREATE TABLE ").append(MAIN_RECOMEND_LIVEVIDEO_TABLE);
		SQL.append(" ( ");
		// 直播ID
		SQL.append(" liveVideoId INTEGER , ");
		// 节目名称
		SQL.append(" programName VARCHAR(100) NOT NULL, ");
		//节目封面
		SQL.append(" flagImg VARCHAR(100) , ");
		//运营商名称
		SQL.append(" realName VARCHAR(100) , ");
		//当前播放节目
		SQL.append(" nowBroadcast VARCHAR(100) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		
		//创建微博列表表(最新)
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(MICROBLOG_LIST_TABLE_NEW);
		SQL.append(" ( ");
		//微博id
		SQL.append(" microblogId INTEGER , ");
		//微博名字
		SQL.append(" microblogName VARCHAR(50) NOT NULL, ");
		// 微博类型
		SQL.append(" microblogType VARCHAR(50) NOT NULL, ");
		// 微博类型名字
		SQL.append(" microblogTypeName VARCHAR(30), ");
		//微博图片地址
		SQL.append(" flagImgBak VARCHAR(200) ,");
		//发布时间
		SQL.append(" createTime VARCHAR(50), ");
		//运营商名称
		SQL.append(" realName VARCHAR(50), ");
		// mark
		SQL.append(" mark VARCHAR(20) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//创建微博列表表(推荐)，比最新表多几列
		SQL = new StringBuilder();
		// Same eight columns as the newest list, plus popularNum, interactiveNum and rank.
		SQL.append("CREATE TABLE ").append(MICROBLOG_LIST_TABLE_REC);
		SQL.append(" ( ");
		//微博id
		SQL.append(" microblogId INTEGER , ");
		//微博名字
		SQL.append(" microblogName VARCHAR(50) NOT NULL, ");
		// 微博类型
		SQL.append(" microblogType VARCHAR(50) NOT NULL, ");
		// 微博类型名字
		SQL.append(" microblogTypeName VARCHAR(30), ");
		//微博图片地址
		SQL.append(" flagImgBak VARCHAR(200) ,");
		//发布时间
		SQL.append(" createTime VARCHAR(50), ");
		//运营商名称
		SQL.append(" realName VARCHAR(50), ");
		// mark
		SQL.append(" mark VARCHAR(20), ");
		//同接人数
		SQL.append(" popularNum VARCHAR(10) , ");
		//互动人数
		SQL.append(" interactiveNum VARCHAR(10) , ");
		//排名
		SQL.append(" rank VARCHAR(5)");
		
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//省表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(PROVINCE_TABLE);
		SQL.append(" ( ");
		// Neither this table nor cityTable declares a key, so ids may repeat.
		SQL.append(" provinceId INTEGER , ");
		SQL.append(" name VARCHAR(20)");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//市表
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(CITY_TABLE);
		SQL.append(" ( ");
		SQL.append(" cityId INTEGER , ");
		// provinceId matches provinceTable rows only by value; no foreign key is declared.
		SQL.append(" provinceId INTEGER , ");
		SQL.append(" cityName VARCHAR(20)");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//customerInfo
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(CUSTOMER_INFO_TABLE);
		SQL.append(" ( ");
		SQL.append(" customerId INTEGER , ");
		SQL.append(" customerName VARCHAR(40) , ");
		SQL.append(" viewLength VARCHAR(40)");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(ITEM_TYPE);
		SQL.append(" ( ");
		// Three nullable columns with no key, keyed by value on programTypeId as in the
		// program-type tables.
		SQL.append(" programTypeId INTEGER, ");
		SQL.append(" itemsName VARCHAR(50), ");
		SQL.append(" itemsType VARCHAR(50) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());
		
		//公告列表表的语句只拼接，不执行
		SQL = new StringBuilder();
		SQL.append("CREATE TABLE ").append(ANNOUNCEMENT_TABLE);
		SQL.append(" ( ");
		//announcementId
		SQL.append(" announcementId INTEGER, ");
		//title
		SQL.append(" title VARCHAR(200), ");
		//createTime
		SQL.append(" createTime VARCHAR(50) ");
		SQL.append(" ) ");
		
		SQL = new StringBuilder();
		// All seven columns accept null, and no key is declared.
		SQL.append("CREATE TABLE ").append(WEB_SITE_TABLE);
		SQL.append(" ( ");
		//wapMenuId
		SQL.append(" wapMenuId INTEGER, ");
		//type
		SQL.append(" type VARCHAR(200), ");
		//websitName
		SQL.append(" websitName VARCHAR(50), ");
		//websitUrl
		SQL.append(" websitUrl VARCHAR(200), ");
		//phoneSystem
		SQL.append(" phoneSystem VARCHAR(10), ");
		//websitType
		SQL.append(" websitType VARCHAR(40), ");
		//typeName
		SQL.append(" typeName VARCHAR(50) ");
		SQL.append(" ) ");
		// Executes the last statement of onCreate.
		db.execSQL(SQL.toString());
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is lower than DB_VERSION; it runs the
	 * same statements as onCreate on the existing database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Deletes the database file named DB_NAME and returns the result of Context.deleteDatabase,
	 * which is true only if a file was removed.
	 */
	public static boolean deleteDatabase(Context context){
		return context.deleteDatabase(DB_NAME);
	}
	
	/**
	 * 接收外来的Runnable对象，然后放进list中，并按照list中的对象按照先进先出的顺序执行。<br/>
	 * 执行顺序采用同步的方式
	 * @param runnable 要执行的数据库更新操作
	 */
	public static void addRunnableToupdateSqliteByThread(final Runnable runnable){
		// Adds the task and returns without waiting for it. Example: add A with no worker, so the
		// list is [A] and a thread starts; add B while A runs, so the list is [A, B] and only a
		// log line follows; the worker finishes A and removes it, runs B and removes it, then
		// finds the list empty and clears the reference; a later task C starts a new worker.
		Log.i(TAG, "添加Runnable");
		// Adding and checking the thread reference under the same lock that the worker takes to
		// clear it means a task is never appended just after the worker has decided to exit.
		synchronized (runnablesList) {
		runnablesList.add(runnable);
		// A non-null reference means a worker is running and will still reach this task, because
		// it checks the list again after each task.
		if (updateSqliteThread == null) {
			updateSqliteThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.i(TAG, "updateSqliteThread 开始执行");
					// Loops until the list is found empty; each pass handles exactly the task at
					// index 0.
					while(true){
						Runnable head;
						synchronized (runnablesList) {
							// Clearing the reference while still holding the lock lets the next
							// addition see null and start a new worker.
							if (runnablesList.size() == 0) {
								Log.i(TAG, "runnablesList执行完毕，销毁updateSqliteThread");
								updateSqliteThread = null;
								return;
							}
							// The head is read but not removed, so the list stays non-empty while
							// the task runs and no second worker is started.
							head = runnablesList.get(0);
						}
						Log.i(TAG, "开始执行runnable");
						// Runs outside the lock so that other threads can keep adding tasks during
						// a long database update.
						head.run();
						Log.i(TAG, "runnable执行完毕，从list移除");
						synchronized (runnablesList) {
							// Index 0 is still the task just run, because other threads only
							// append to the end of the list.
							runnablesList.remove(0);
						}
					}
				}
			});
			// Started inside the synchronized block; the worker's first lock waits until this
			// method releases it.
			updateSqliteThread.start();
		}else{
			Log.i(TAG, "updateSqliteThread已经启动。");
		}
		}
	}
}
