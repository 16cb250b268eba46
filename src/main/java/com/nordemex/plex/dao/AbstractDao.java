/*
 * Base for the DAOs, holding one static DBConnection shared by every subclass.
 */
package com.nordemex.plex.dao;

import com.nordemex.plex.helper.DBConnection;

public abstract class AbstractDao {

	/** コネクション */
	protected static DBConnection con;

}
