/*
 * Bin insert order that also carries the jobs announced for it and can list their file names.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.pcx.content.AnnounceJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PCXPrintOrder extends PCXBinInsertOrder implements Serializable 
{	
	private static final long serialVersionUID = 1L;	
	private List<AnnounceJob> announcedJobs;

	public PCXPrintOrder() 
	{
		super();
	}
	
	@Override
	public String toString() 
	{
		return "PCXPrintOrder [box=" + box + ", station=" + station + ", order=" + order
				+ ", barcode=" + barcode + ", jobs=" + jobs
				+ "announcedJobs=" + announcedJobs + "]";
	}
	
	public void setAnnouncedJobs(List<AnnounceJob> list) 
	{
		// Copies the given list, so later changes to the caller's list do not affect this order; a
		// null argument makes the ArrayList constructor throw.
		this.announcedJobs = new ArrayList<>(list);
	}
	
	public List<AnnounceJob> getAnnouncedJobs() 
	{
		return this.announcedJobs;
	}

	public List<String> getFileNames()
	{
		// Before any jobs are set, an empty list is returned rather than null.
		if(announcedJobs == null)
		{
			return new ArrayList<>();
		}
		return announcedJobs.stream().map(aj -> aj.getFile()).collect(Collectors.toList());
	}
        
}
