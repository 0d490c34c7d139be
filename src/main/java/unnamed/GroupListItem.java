package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 分组、好友格子控件<br/>
 * 用于绘制好友、分组等，格子<br/>
 */
public final class GroupListItem extends ImageField {

	public ContentItem group;

	/**
	 * 构造器
	 * @param title 控件的标题（名称显示）
	 * @param icon 控件显示的图片
	 */
	public GroupListItem(String title, Image icon) {
		// Every item uses Theme.tagStyle, whatever its title and icon.
		super(title, icon, Theme.tagStyle);
	}

}
