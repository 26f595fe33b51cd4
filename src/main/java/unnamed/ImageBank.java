/*
 * Loads a packed resource of named images and rebuilds any one of them as a decodable image on
 * demand. The constructor expects, in this order, a short count, that many UTF names, one
 * length-prefixed byte block shared by all images, two shorts and an int of metrics per name, and
 * then one length-prefixed byte block per name. createImage writes fixed words, the image's
 * metrics, the shared block and the image's own block into one buffer and passes it to
 * Image.createImage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageBank
{
	private Hashtable frameMetrics;
	private Hashtable imageData;
	/**
	 * This field is static, so building a second bank replaces the shared block used by every
	 * instance.
	 */
	private static byte[] sharedPixels;
	
	public ImageBank(String path)
	{
		this.frameMetrics = new Hashtable();
		this.imageData = new Hashtable();
		DataInputStream stream = new DataInputStream(TemplateNode.midlet.getClass().getResourceAsStream(path));
		int numEntries;
		
		try
		{
			String[] names = new String[numEntries = stream.readShort()];
			
			for(int i = 0; i < numEntries; i++)
			{
				names[i] = stream.readUTF();
			}
			
			sharedPixels = new byte[stream.readShort()];
			stream.readFully(sharedPixels);
			
			for(int i = 0; i < numEntries; i++)
			{
				int[] metrics = new int[]{ stream.readShort(), stream.readShort(), stream.readInt() };
				this.frameMetrics.put(names[i], metrics);
			}
			
			for(int i = 0; i < numEntries; i++)
			{
				byte[] pixels = new byte[stream.readShort()];
				stream.readFully(pixels);
				this.imageData.put(names[i], pixels);
			}
			
			stream.close();
		}
		catch(IOException e)
		{
			// On a read error the tables keep whatever was stored so far, and createImage then
			// returns null for names that lack pixel data.
			e.printStackTrace();
		}
	}

	public final Image createImage(String imageName)
	{
		if( this.imageData.containsKey(imageName) )
		{
			try
			{
				// builds a PNG file in memory: signature, IHDR, shared chunk data, image chunk data, IEND
				int[] metrics = (int[])this.frameMetrics.get(imageName);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(byteStream);
				out.writeInt(-1991225785);
				out.writeInt(218765834);
				out.writeInt(13);
				out.writeInt(1229472850);
				out.writeInt(metrics[0]);
				out.writeInt(metrics[1]);
				out.writeInt(134414336);
				out.writeByte(0);
				out.writeInt(metrics[2]);
				out.write(sharedPixels);
				out.write((byte[])this.imageData.get(imageName));
				out.writeInt(0);
				out.writeInt(1229278788);
				out.writeInt(-1371381630);
				out.close();
				byte[] imageData = byteStream.toByteArray();
				byteStream.close();
				return Image.createImage(imageData, 0, imageData.length);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		System.out.println((new StringBuffer()).append("Warning: GameImage::getImage() -> not found name = ").append(imageName));
		return null;
	}
}
