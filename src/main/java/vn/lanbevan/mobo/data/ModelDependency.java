/*
 * Keeps one shared DIExt object in a lazily created singleton. getDIExt returns null until some
 * caller runs setDIExt, and afterwards it returns whatever was last set.
 */
package vn.lanbevan.mobo.data;

import vn.zenvenix.lib.DIExt;

public class ModelDependency {

    private static ModelDependency instance = null;

    private DIExt diExt;

    private ModelDependency() {
    }

    public static ModelDependency getInstance() {
        if (instance == null) {
            instance = new ModelDependency();
        }
        return instance;
    }

    public DIExt getDIExt() {
        return diExt;
    }

    public void setDIExt(DIExt diExt) {
        this.diExt = diExt;
    }

}
