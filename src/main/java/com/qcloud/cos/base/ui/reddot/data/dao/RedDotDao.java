/*
 * Abstract data-access type with no members; RedDotDaoImpl extends it.
 */
package com.qcloud.cos.base.ui.reddot.data.dao;

public abstract class RedDotDao {
}
