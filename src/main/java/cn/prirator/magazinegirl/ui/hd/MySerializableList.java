/*
 * Serializable ArrayList of WallPaper items with serialVersionUID fixed at 1.
 */
package cn.prirator.magazinegirl.ui.hd;

import cn.prirator.magazinegirl.model.WallPaper;

import java.io.Serializable;
import java.util.ArrayList;

class MySerializableList extends ArrayList<WallPaper> implements
        Serializable {
    private static final long serialVersionUID = 1L;
}
