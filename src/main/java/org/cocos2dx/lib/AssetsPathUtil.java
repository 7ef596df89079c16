/*
 * Maps an asset path to a hashed path. The directory part, with its trailing slash, and the file
 * name are each hashed with a "global" prefix and joined by "/"; only .mp3 and .mp4 keep their
 * extension. "a/b.png" gives md5("globala/") + "/" + md5("globalb.png"), and null or empty input
 * gives "".
 */
package org.cocos2dx.lib;

class AssetsPathUtil
{
  public static String getMd5Path(String files)
  {
    String path = "";
    if ((files != null) && (files.length() > 0))
    {
      String dir = files.substring(0, files.lastIndexOf("/") + 1);
      if (dir.length() > 0) path = path + HashUtil.md5(new StringBuilder().append("global").append(dir).toString()) + "/";
      String file = files.substring(files.lastIndexOf("/") + 1);
      int extIndex = file.lastIndexOf(".");
      if (extIndex != -1)
      {
        String ext = file.substring(extIndex);
        if ((ext.equals(".mp3")) || (ext.equals(".mp4"))) path = path + HashUtil.md5(new StringBuilder().append("global").append(file).toString()) + ext;
        else path = path + HashUtil.md5(new StringBuilder().append("global").append(file).toString());
      } else {
        path = path + HashUtil.md5(new StringBuilder().append("global").append(file).toString());
      }
    }

    return path;
  }
}
