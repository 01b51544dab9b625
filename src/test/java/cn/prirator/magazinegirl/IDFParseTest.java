/*
 * Reads magazine packs with IDFParse. Each test first downloads a pack into the app's source
 * folder through ShelfTest's helpers and then opens it. Constructing IDFParse fills static
 * ZineStaticVariable fields such as the magazine info and the docProps MD5. The static readEntry
 * calls here always follow a constructor call. Expected bytes come from the backend's stub data
 * folder that the packs are built from.
 */
package cn.prirator.magazinegirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import cn.prirator.magazinegirl.model.ActionInfo;
import cn.prirator.magazinegirl.model.ConstEnum.ActionType;
import cn.prirator.magazinegirl.model.ConstEnum.ActivityType;
import cn.prirator.magazinegirl.model.ConstEnum.GalleryPlayType;
import cn.prirator.magazinegirl.model.ConstEnum.LinkType;
import cn.prirator.magazinegirl.model.ConstEnum.OperateType;
import cn.prirator.magazinegirl.model.ConstEnum.ResourceType;
import cn.prirator.magazinegirl.model.OperateActionList;
import cn.prirator.magazinegirl.model.PageInfo;
import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.IDFParse;
import cn.prirator.magazinegirl.util.ZineStaticVariable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The IDF pack as the backend builds it from a magazine's folder, read by util.IDFParse. */
public class IDFParseTest extends BackendTestBase {

	/** The magazine's pack, downloaded as the app downloads it. */
	private static String pack(String id) throws Exception {
		// Writes the bytes the backend serves for the id to <SOURCE><id>.idf, the path the parser
		// is then given.
		ShelfTest.write(Const.SOURCE + id + ".idf", ShelfTest.served(id));
		return Const.SOURCE + id + ".idf";
	}

	private static byte[] data(String path) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data/idf/" + path).toPath());
	}

	@Test
	public void indexFindsEntriesByPathOrMd5AndSectionsGoByLocation() throws Exception {
		String path = pack("304");
		// A pack reports format version 1.0.
		assertEquals(1.0f, IDFParse.getFormatVer(path), 0f);
		// an H5 magazine opens from a folder: no version, no error
		assertEquals(0f, IDFParse.getFormatVer(Const.SOURCE), 0f);
		IDFParse parse = new IDFParse(path);
		assertEquals("Girl Fashion 4", ZineStaticVariable.mZineInfo.getTitle());
		assertArrayEquals(data("304/docProps/docProps.xml"), IDFParse.readEntry("docProps/docProps.xml"));
		// An entry can be found by its MD5 as well as by its path, and both give the same bytes.
		assertArrayEquals(data("304/docProps/docProps.xml"), IDFParse.readEntry(ZineStaticVariable.mDocPropsXmlMD5));
		assertArrayEquals(data("304/doc/s2/sea.png"), IDFParse.readEntry("doc/s2/sea.png"));
		// An entry the pack lacks gives null.
		assertNull(IDFParse.readEntry("doc/s9/none.png"));
		// doc.xml lists "Travel" (location 2) before "Wedding" (location 1)
		assertEquals(2, parse.getSectionCount());
		// Sections go by location, not by their order in doc.xml, so section 0 is "Wedding".
		assertEquals("Wedding", parse.getSectionInfo(0).getSectionDesc());
		assertEquals("Wedding: the dress", parse.getPage(0, 0).getRegionsToShow().get(0).getContent());
		assertEquals(2, parse.getPageCount(1));
		// A page or section index past the end gives null rather than throwing. Section 1 has
		// pages 0 and 1 only, and there are sections 0 and 1 only.
		assertNull(parse.getPage(1, 2));
		assertNull(parse.getSectionInfo(2));
	}

	@Test
	public void pagesRegionsAndActionsComeFromTheirDocuments() throws Exception {
		IDFParse parse = new IDFParse(pack("306"));
		PageInfo page = parse.getPage(0, 0);
		// The page's background comes back as the ARGB int that Color.parseColor gives for the
		// same hex.
		assertEquals(Color.parseColor("#FFF1E6"), page.getBgColor());
		assertEquals(640, page.getPageWidth());
		RegionShowInfo cover = page.getRegionsToShow().get(0);
		assertEquals(ResourceType.RESOURCETYPE_IAMGE, cover.getResType());
		// Compared as x, y, width, height.
		assertEquals(Arrays.asList(40, 200, 560, 400), Arrays.asList(cover.getX(), cover.getY(), cover.getWidth(), cover.getHeight()));
		OperateActionList tap = cover.getOpActions().get(0);
		assertEquals(OperateType.OPEVENTTYPE_TAP, tap.getOpType());
		assertEquals(ActionType.ACTIONTYPE_SHOW, tap.getActionInfoes().get(0).getActionType());
		assertEquals(Arrays.asList("s1_note"), tap.getActionInfoes().get(0).getIDs());
		// Region 2 is present but marked not to be displayed, with a value of 0.
		assertEquals(0, page.getRegionsToShow().get(2).getIsDiaplay());
		assertEquals(Arrays.asList("doc/resources/audio.png"), page.getRegionsToShow().get(3).getResList());

		RegionShowInfo gallery = parse.getPage(0, 1).getRegionsToShow().get(1);
		assertEquals(GalleryPlayType.GALLERYTYPE_SlideInOut, gallery.getGalleryPlayType());
		assertEquals(3, gallery.getResList().size());
		// an image sequence without interval gets the one its timer needs
		assertEquals(100, parse.getPage(1, 0).getRegionsToShow().get(1).getInterval());
		assertEquals(ActivityType.ACTIVITYTYPE_WIPE, parse.getPage(1, 0).getRegionsToShow().get(2).getActivityType());
		// links take their kind from the url's scheme
		ActionInfo call = parse.getPage(1, 1).getRegionsToShow().get(2).getOpActions().get(0).getActionInfoes().get(0);
		// The url's scheme decides the link kind, giving TEL here and EMAIL below.
		assertEquals(LinkType.LINKTYPE_TEL, call.getLinkType());
		ActionInfo mail = parse.getPage(2, 1).getRegionsToShow().get(1).getOpActions().get(0).getActionInfoes().get(0);
		assertEquals(LinkType.LINKTYPE_EMAIL, mail.getLinkType());
	}

	@Test
	public void installExtractsMediaAndRefusesDamagedPacks() throws Exception {
		String path = pack("306");
		// A return of 0 means the media were extracted without error.
		assertEquals(0, IDFParse.parseTheVideoAndMusic(path));
		new IDFParse(path);
		// The extracted sound lies at the path getFileFullPath gives for the entry with the audio
		// suffix, and must match the source bytes.
		assertArrayEquals(data("306/doc/media/sound.mp3"),
				Files.readAllBytes(new File(IDFParse.getFileFullPath("doc/media/sound.mp3", IDFParse.AUDIO_SUFFIX)).toPath()));

		byte[] good = Files.readAllBytes(new File(path).toPath());
		byte[] flipped = good.clone();
		// Flipping one bit 10 bytes from the end damages the content but keeps the length.
		flipped[good.length - 10] ^= 1;
		// Four damaged inputs: the bit-flipped pack, the pack without its last 10 bytes, its first
		// 11 bytes only, and a bare doc.xml. Each must make parseTheVideoAndMusic return non-zero.
		byte[][] damaged = { flipped, Arrays.copyOf(good, good.length - 10), Arrays.copyOf(good, 11), data("306/doc/doc.xml") };
		for (byte[] b : damaged) {
			Files.write(new File(path).toPath(), b);
			assertNotEquals(0, IDFParse.parseTheVideoAndMusic(path));
		}
	}
}
