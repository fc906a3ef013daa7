/*
 * Replaces a legacy PalletSRM with a PalletSRM2 in two steps. It first switches the implementation
 * through CoreUtils, then copies and derives attributes. Any entity that is not a PalletSRM yields
 * null.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.AbstractSRM;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.PalletSRM;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.utils.CoreUtils;

public class PalletSRMConverter implements EntityConverter  {

	@Override
	public Entity convert(Core core, Entity entity) {
		if (entity instanceof PalletSRM) {
			PalletSRM oldSrm = (PalletSRM) entity;
			PalletSRM2 newSrm = (PalletSRM2) CoreUtils.<PalletSRM2>switchImplementation(core,oldSrm, PalletSRM2.class,new StringBuilder() );
			convert(newSrm, oldSrm);
			return newSrm;
		}
		return null;
	}

	public void convert(AbstractSRM2 newSrm, AbstractSRM oldSrm) {
		newSrm.setSpace(AbstractSRM.SPACE);
		// Forks become the x places and the old places become z, with a single place along y.
		newSrm.setPlacesx(oldSrm.getForks());
		newSrm.setPlacesy(1);
		newSrm.setPlacesz(oldSrm.getPlaces());
		// As with racks, only south and west set invertx, and invertz is the negation of the old
		// invert flag.
		newSrm.setInvertx(oldSrm.getOrientation().equals("south") || oldSrm.getOrientation().equals("west"));
		newSrm.setInverty(false);
		newSrm.setInvertz(!oldSrm.isInvert());
		newSrm.setTelegramType(1411);
		newSrm.setTelegramVersion(1);

		
		// Orientation und Größe anpassen ##########################################################################
		
		if (oldSrm.getOrientation().equals("north") || oldSrm.getOrientation().equals("south")) {
			// North/south: places scale sizex and forks scale sizey, e.g. sizex 1.5 with 3 places
			// gives 4.5, while sizez is copied. East/west below swaps the two factors.
			newSrm.setOrientation("y");

			newSrm.setSizex(oldSrm.getSizex()*oldSrm.getPlaces());
			newSrm.setSizey(oldSrm.getSizey()*oldSrm.getForks());
			newSrm.setSizez(oldSrm.getSizez());
		}
		
		if (oldSrm.getOrientation().equals("east") || oldSrm.getOrientation().equals("west")) {
			newSrm.setOrientation("x");

			newSrm.setSizex(oldSrm.getSizex()*oldSrm.getForks());
			newSrm.setSizey(oldSrm.getSizey()*oldSrm.getPlaces());
			newSrm.setSizez(oldSrm.getSizez());
		}
		
		newSrm.onAttributesChanged();		
	}
}
