package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.UserSpace;

/**
 * UserSpace that is created on construction and can return its name in the
 * 20-character name/library form used by the user space APIs.
 */
public class UserSpaceEnhanced extends UserSpace
{
    private String spaceName = null;
    private String libraryName = null;

    public UserSpaceEnhanced(AS400 as, String name, String library) throws Exception
    {
        super(as, "/QSYS.LIB/" + library + ".LIB/" + name + ".USRSPC");
        spaceName = name;
        libraryName = library;
        setMustUseProgramCall(true);
        // Creation happens in the constructor, so every new instance creates the space on the
        // system.
        create(1, true, " ", (byte)0x00, "JAVA BAPI connection", "*ALL");
    }

    public String getNameForAS400UserSpaceApi()
    {
        // Result is the name padded to 10 characters followed by the library padded to 10. For
        // example, "ABC" and "LIB" give "ABC       LIB       ". The name must not exceed 10
        // characters or it runs into the library part.
        StringBuffer pathName = new StringBuffer("                    ");
        pathName.insert(0, spaceName);
        pathName.insert(10, libraryName);
        pathName.setLength(20);
        return pathName.toString();
    }

    public String getName()
    {
        return spaceName;
    }

    public String getLibrary()
    {
        return libraryName;
    }
}
