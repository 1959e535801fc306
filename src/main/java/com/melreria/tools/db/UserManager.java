/*
 * Keeps locally stored User accounts in one SQLite database through xUtils DbUtils and remembers
 * one of them as the current account. get builds a single shared instance on first use and creates
 * the table then. release closes the database and drops both the cached user and the instance, so
 * the next get reopens it. add saves a row and makes it current. getCurrentAccount falls back to
 * the last row from findAll when nothing is cached.
 */
package com.melreria.tools.db;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.melreria.bean.User;
import com.melreria.tools.ToolFile;

import java.io.File;
import java.util.List;

public class UserManager
{
	private String TAG = UserManager.class.getSimpleName();

	/**
	 * Shared instance created by get. release sets it back to null, so a later get builds a fresh
	 * one with a reopened database.
	 */
	private static UserManager instance;

	private DbUtils dbUtils;
	
	/**
	 * Cached current account. null means getCurrentAccount will load it again from the table.
	 */
	private User user;

	private UserManager(Context context)
	{
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName(IContant.DB_NAME);
		config.setDbVersion(IContant.DB_VERSION);
		dbUtils = DbUtils.create(config);
		try
		{
			// Failures here are only printed. The instance is still built, and later calls report
			// their own DbException results.
			dbUtils.createTableIfNotExist(User.class);// 初始化建表
			dbUtils.configAllowTransaction(true);// 允许事物支持
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only the Context from the first call is used. Later calls return the same instance until
	 * release runs.
	 */
	public static UserManager get(Context ctx)
	{
		if (instance == null)
		{
			instance = new UserManager(ctx);
		}
		return instance;
	}

	/**
	 * After this the old manager must not be used again, because its DbUtils is closed. Callers
	 * must call get for a new one.
	 */
	public void release()
	{
		dbUtils.close();
		if (user != null)
		{
			user = null;
		}
		if (instance != null)
		{
			instance = null;
		}
	}

	public boolean add(User user)
	{
		try
		{
			dbUtils.save(user);
			// Runs only when save did not throw, so a failed insert leaves the previous current
			// account in place.
			setCurrentAccount(user);
			return true;
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public boolean delete(User user)
	{
		try
		{
			// Rows are matched on the Account column, so every row with that account is removed,
			// not just one.
			dbUtils.delete(User.class, WhereBuilder.b("Account", "=", user.getAccount()));
			// The stored head image file is deleted too, but only after the database delete
			// succeeded.
			if(!TextUtils.isEmpty(user.getLocalHeadImage())){
				File f = new File(user.getLocalHeadImage());
				if(f != null){
					ToolFile.deleteFile(f);
				}
			}
			return true;
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public List<User> queryAll()
	{
		List<User> list = null;
		try
		{
			// Leaves list as null when the query throws, so callers must handle null as well as an
			// empty list.
			list = dbUtils.findAll(User.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public List<User> findAllPagenation(long offset, long limit)
	{
		return null;
	}

	/**
	 * 获取最后一个用户
	 * 
	 * @return
	 */
	public User getLastUser()
	{
		List<User> userList = queryAll();
		if (userList != null && !userList.isEmpty())
		{
			// Picks the last element in the order findAll returns. With a single row, index 0 is
			// returned.
			return userList.get(userList.size() - 1);
		}
		return null;
	}
	
	/**
	 * 获取当前用户
	 * @return
	 */
	public User getCurrentAccount(){
		// If the table is empty, user stays null and the query runs again on every call until an
		// account is set.
		if(user == null){
			user = getLastUser();
		}
		return user;
	}
	
	/**
	 * 设置当前用户
	 * @param user
	 */
	public void setCurrentAccount(User user){
		this.user = user;
	}

	public User findById(String id)
	{
		try
		{
			// findFirst gives the first matching row or null. A DbException also ends in null.
			return dbUtils.findFirst(Selector.from(User.class).where("id", "=", id));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public User findByAccount(String account)
	{
		try
		{
			return dbUtils.findFirst(Selector.from(User.class).where("Account", "=", account));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public List<User> findByCondtion()
	{

		return null;
	}
}
