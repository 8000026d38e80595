// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();
}
