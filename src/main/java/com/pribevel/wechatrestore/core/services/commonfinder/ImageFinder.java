/*
 * Selects image files during a FileFinder scan over the roots the caller passes in. It accepts a
 * fixed set of image extensions. For names with no extension, it accepts content detected as GIF,
 * PNG, JPEG, TIFF or BMP.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class ImageFinder extends FileFinder {

	static List<String> exts = Arrays.asList(".jpg",".jpeg",".png",".gif",".bmp",".webp",".tif",".tiff",".pcx",".exif",".svg",".psd");

	public ImageFinder(String listName) {
		super(listName);
	}

	@Override
	public boolean filterFile(ExtFile f) {
		boolean matched=false;

		try {
			// Files under 10 bytes are rejected before the extension is read.
			if(f.length()<10) {
				return false;
			}

			String ext = FileUtil.getFileExtension(f.getAbsolutePath());
			if(exts.contains(ext)) {
				f.setExtension(ext);
				matched=true;
			}
			else if(TextUtils.isEmpty(ext)){
				FileType type= FileUtil.getType(f.getAbsolutePath());
				if(type!=null) {
					switch (type)
					{
						case GIF:
						case PNG:
						case JPEG:
						case TIFF:
						case BMP:
							// The detected type is recorded as its lowercase name with a dot; for
							// example, JPEG becomes ".jpeg".
							f.setExtension("."+type.name().toLowerCase());
							matched=true;
							break;
						default:
							break;
					}
				}
			}


		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
		return matched; 
	}

}
