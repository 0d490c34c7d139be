/*
 * Reads an RSS-style feed from a byte stream into one XmlNode. Channel-level fields set the node's
 * text and level, and each later item element becomes a UserInfo child. parseFeed attaches an
 * XmlReader to the stream and then calls readChannel. readChannel reads raw bytes directly from
 * the stream up to the first '>', then moves the pull parser to the channel tag and its leading
 * fields, stopping at the first item. parseFeed then loops over the items, copying the child
 * elements and attributes it recognises into each UserInfo. Errors in the channel header or in a
 * single item are swallowed, so the rest of the feed still loads.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public final class RssParser
{
	
	private static void readChannel( InputStream is, XmlReader xpp, XmlNode n ) throws Exception
	{
		int eventType;
		boolean found = false;
		// skip the xml declaration
		byte[] b = new byte[1];
		int count = 0;
		char c = 0;
		// Reads one byte at a time and stops at '>' or once read returns 0 or -1. At end of stream
		// b[0] keeps the previous byte, so count is what ends the loop.
		do
		{
			count = is.read( b, 0, b.length );
			c = ( char )b[ 0 ];
		}while( c != '>' && count > 0 );
		try
		{
			eventType = xpp.getEventType();
			// Steps one event at a time, using skipEvent and then getEventType, until a start tag
			// named "channel" sets found. If none is found, the loop ends at END_DOCUMENT and the
			// node is left empty.
			while( eventType != XmlPullParser.END_DOCUMENT )
			{
				if( eventType == XmlPullParser.START_DOCUMENT )
				{
				}
				else if( eventType == XmlPullParser.END_DOCUMENT )
				{
					break;
				}
				else if( eventType == XmlPullParser.START_TAG )
				{
					String name = xpp.getName();
					if( null != name && name.equals( "channel" ) )
					{
						found = true;
						break;
					}
				}
				xpp.skipEvent();
				eventType = xpp.getEventType();					
			}
			if( !found )
			{
				return;
			}
			String field = null;
			String data = null;
			// Each pass moves to the next tag and routes its text into the node. The loop breaks
			// on an "item" start tag or on the "channel" end tag, which leaves the parser where
			// parseFeed expects it.
			do
			{
				xpp.nextTag();
				field = xpp.getName();
				if( field != null )
				{
					if( field.equals( "item" ) )
					{
						break;
					}
					else if( field.equals( "channel" ) )
					{
						break;
					}
					// nextText consumes the element's text and leaves the parser on its end tag,
					// so the following nextTag lands on the next sibling.
					data = xpp.nextText();
					if( field.equals( "title" ) )
					{
						n.text = data;
					}
					else if( field.equals( "link" ) )
					{
					}
					else if( field.equals( "description" ) )
					{
						n.stripCdata( data );
					}
					else if( field.equals( "lastBuildDate" ) )
					{
						DateUtils.parseDate(data);
					}
					else if( field.equals( "generator" ) )
					{
					}
					else if( field.equals( "author" ) )
					{
					}
					else if( field.equals( "coogee:nickname" ) )
					{
					}
					else if( field.equals( "coogee:itemcount" ) )
					{
						// A non-numeric item count throws here, and the empty catch below then
						// ends channel parsing silently with the fields set so far.
						n.level = Integer.parseInt( data );
					}
				}
			}while( !"item".equals( xpp.getName() ) );
		}
		catch( Exception e )
		{
		}
	}
	
/**
 * Parses a whole feed into a new node whose children are one UserInfo per item, in document order.
 */
public static XmlNode parseFeed( InputStream is ) throws Exception, NestedException
	{
		XmlNode n = new XmlNode();
		XmlReader xpp = new XmlReader();
		xpp.setInput( is, "UTF-8" );
		readChannel( is, xpp, n );
		// The parser stops on an end tag when the channel has no items, and on END_DOCUMENT when
		// no channel was found. In either case only the channel fields are returned.
		if( xpp.getEventType() == XmlPullParser.END_TAG || xpp.getEventType() == XmlPullParser.END_DOCUMENT )
			return n;
		// Each pass handles one item, starting with the parser on that item's start tag.
		do
		{
			try
			{
				String field = null;
				String value = null;
				String title = null;
				String guid = null;
				Date pubDate = null;
				String description = null;
				String img = null;
				String link = null;
				String attribute = null;
				int length = 0;
				String filetype = null;
				String message = null;
				String receiver = null;
				String itemGuid = null;
				UserInfo item = new UserInfo();

				// get required elements
				while( xpp.nextTag() != XmlPullParser.END_TAG )
				{
					xpp.require( XmlPullParser.START_TAG, null, null );
					field = xpp.getName();
					// An enclosure takes its data from attributes: url goes to link, length to
					// length (left at 0 if not a number), and filetype to filetype. nextText then
					// consumes the element body.
					if( field.equals( "coogee:enclosure" ) )
					{
						for( int k = 0,m=xpp.attributeCount(); k < m ; k ++  )
						{
							attribute = xpp.attributeName( k );
							value = xpp.attributeValue( k );
							if( attribute.equals( "url" ) )
							{
								link = value;
							}
							else if( attribute.equals( "length" ) )
							{
								try
								{
									length = Integer.parseInt(value);
								}
								catch( NumberFormatException nfe )
								{}
							}
							else if( attribute.equals( "mime" ) )
							{
							}
							else if( attribute.equals( "filetype" ) )
							{
								filetype = value;
							}
						}
						value = xpp.nextText();
						continue;
					}
					else if( field.equals( "coogee:comments" ) )
					{
						// Each comments element becomes one TypedItem, with its guid attribute as
						// link and its text as label. It is added to the item straight away, so
						// comments survive even if other fields are missing.
						TypedItem comment = new TypedItem();
						for( int k = 0,m=xpp.attributeCount(); k < m ; k ++  )
						{
							attribute = xpp.attributeName( k );
							value = xpp.attributeValue( k );
							if( attribute.equals( "guid" ) )
							{
								comment.link = value;
							}
							else if( attribute.equals( "author" ) )
							{
							}
							else if( attribute.equals( "nickname" ) )
							{
							}
							else if( attribute.equals( "link" ) )
							{
							}
						}
						value = xpp.nextText();
						comment.label = value;
						item.addItem(comment);
						continue;
					}
					else if( field.equals( "coogee:category" ) )
					{
						for( int k = 0,m=xpp.attributeCount(); k < m ; k ++  )
						{
							attribute = xpp.attributeName( k );
							value = xpp.attributeValue( k );
							if( attribute.equals( "key" ) )
							{
							}
						}
						value = xpp.nextText();
						continue;
					}					
					else if (field.equals("coogee:ref"))
					{
						for( int k = 0,m=xpp.attributeCount(); k < m ; k ++  )
						{
							attribute = xpp.attributeName( k );
							value = xpp.attributeValue( k );
							if( attribute.equals( "author" ) )
							{
							}
							else if( attribute.equals( "nickname" ) )
							{
							}else if( attribute.equals("guid" ) ) {
							}
						}
						value = xpp.nextText();
						continue;
					}
					else
					{
						// For all remaining elements the text is read first and then dispatched by
						// element name. Names that are not recognised are read and ignored.
						value = xpp.nextText();
						if( field.equals( "title" ) )
						{
							title=value;
						}
						else if( field.equals( "guid" ) )
						{
							guid = value;
						}
						else if( field.equals( "coogee:nickname" ) )
						{
						}
						else if( field.equals( "link" ) )
						{
						}
						else if( field.equals( "author" ) )
						{
						}
						else if( field.equals( "pubDate" ) )
						{
							pubDate = DateUtils.parseDate( value );
						}
						else if( field.equals( "description" ) )
						{
							description = value;
						}
						else if( field.equals( "comments" ) )
						{
						}
						else if( field.equals( "coogee:commentsrss" ) )
						{
						}
						else if( field.equals( "slash:comments" ) )
						{
							try
							{
								Integer.parseInt( value );
							}
							catch( NumberFormatException nfe )
							{
							}
						}
						else if( field.equals( "coogee:browses" ) )
						{
							try
							{
								Integer.parseInt( value );
							}
							catch( NumberFormatException nfe )
							{
							}
						}
						else if( field.equals( "coogee:lockflag" ) )
						{
						}
						else if( field.equals( "coogee:publicflag" ) )
						{
						}
						else if( field.equals( "coogee:img" ) )
						{
								img=value;
						}
						else if( field.equals( "coogee:tags" ) )
						{
						}
						else if( field.equals( "coogee:ua" ) )
						{
						}
						else if(field.equals("coogee:receiver")){
							receiver=value;
						}
						else if( field.equals( "coogee:message" ) )
						{
							message=value;
							}
						else if(field.equals("coogee:itemguid")){
							itemGuid=value;
						}
					}
					// Confirms that nextText left the parser on this same element's end tag before
					// the next child is read.
					xpp.require( XmlPullParser.END_TAG, null, field );
				}
				// Copies the collected values into the item. Both label and path take the title,
				// link takes the guid, and fileUrl takes the enclosure url. Elements that are
				// absent leave null, or 0 for length.
				item.label = item.path = title;
				item.created = pubDate;
				item.link = guid;
				item.imageUrl=img;
				item.setText(description);
				item.fileLength=length;
				item.fileUrl=link;
				item.fileType=filetype;
				item.message=message;
				item.receiver=receiver;
				item.itemGuid=itemGuid;
				n.addChild(item);
				
			}
			catch( Exception e )
			{
				// skip the bad item, but continue with the other items
			}
			// Moves to the next sibling start tag, and parsing continues only while it is named
			// "item". After a failed item the parser may stop mid-element, so the next name can
			// differ from "item", and parsing then ends.
			xpp.nextTag();
		} while( "item".equals( xpp.getName() ) );
		return n;
	}
}
