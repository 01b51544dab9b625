/*
 * Each call returns a new MagazineDAOProxy built on the given Context, typed as IMagazineDAO.
 */
package cn.prirator.magazinegirl.factory;

import android.content.Context;

import cn.prirator.magazinegirl.DAO.IMagazineDAO;
import cn.prirator.magazinegirl.proxy.MagazineDAOProxy;

public class DAOFactory {
	public static IMagazineDAO getIMagazineDAOInstance(Context context){
		return new MagazineDAOProxy(context);
	}
}
