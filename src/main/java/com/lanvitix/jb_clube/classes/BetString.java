/*
 * Accumulates the digits of a bet as the user types them and checks them against BetRules. Raw
 * holds the digits without dashes, and getFormatted cuts them into groups of GroupSize joined by
 * dashes. IsOpen records whether more digits may be added. setRules must be called before
 * addDigit, getFormatted or the group queries, since all of them read Rules.
 */
package com.lanvitix.jb_clube.classes;

public class BetString
{
	private BetRules Rules;
	private String Raw = "";
	private boolean IsOpen = true;

	@SuppressWarnings("serial")
	public class BetStringException extends Exception {
		BetStringException(String message) {
			super(message);
		}
	}

	@Override
	public BetString clone()
	{
		BetString result = new BetString();
		result.Rules = Rules;
		result.Raw = Raw;
		result.IsOpen = IsOpen;
		return result;
	}

	public void setString(String value) {
		Raw = value.replace("-", "");
	}

	/**
	 * In a group bet, a first digit above 2 is rejected, and the two digits together must form 01
	 * to 25, so "2" then "6" is refused as 26. The method returns whether input is still open;
	 * with GroupSize 2 and MaxGroups 3, that stays true until the sixth digit.
	 */
	public boolean addDigit(String digit) throws BetStringException
	{
		String currentGroup = getCurrentGroup();
		if(Rules.IsGroupBet)
		{
			if(currentGroup.length() == 0)
			{
				if (Integer.parseInt(digit) > 2)
					throw new BetStringException("Valor de 01 a 25");
			}
			else
			{
				int i = Integer.parseInt(currentGroup + digit);
				if (i > 25 || i == 0)
					throw new BetStringException("Valor de 01 a 25");
			}
		}

		if(!Rules.InHunchRepeatingAllowed)
		{
			currentGroup = currentGroup + digit;
			// The current group plus the new digit is compared with every dash-separated piece
			// already formatted, so typing a group again is refused.
			String[] pieces = getFormatted().split("-");
			for(String piece: pieces) if(currentGroup.equals(piece)) throw new BetStringException("Grupo já digitado");
		}

		Raw = Raw + digit;
		if(Rules.GroupSize > 0) IsOpen = Raw.length() < Rules.GroupSize * Rules.MaxGroups;
		else IsOpen = Raw.length() < Rules.MaxGroupSize;
		return IsOpen;
	}

	public Integer getGroupCount()
	{
		if (Rules.GroupSize == 0) return 1;
		return Raw.length() / (Rules.MinGroupSize > 0 ? Rules.MinGroupSize : Rules.GroupSize);
	}

	public void setRules(BetRules value) {
		Rules = value;
	}

	public void close() { IsOpen = false; }

	public String getFormatted()
	{
		String result = "";
		if(Rules.GroupSize == 0) return Raw;
		else
		{
			int position = 0;
			while(position < Raw.length())
			{
                // A dash follows every complete group. With GroupSize 2, Raw "1234" gives "12-34-"
                // while open and "12-34" once closed.
                result = result + Raw.substring(position, ++position);
				if (position % Rules.GroupSize == 0) result = result + "-";
			}
		}

		if (!IsOpen && result.endsWith("-"))
            result = result.substring(0, result.length() - 1);
		return result;
	}

	public boolean hasData() {
		return Raw.length() > 0;
	}

	public boolean isLastGroupComplete()
	{
		if(Raw.isEmpty()) return true;
		if(Rules.MinGroupSize > 0) return Raw.length() >= Rules.MinGroupSize;
		if(Rules.GroupSize == 0) return !Raw.isEmpty() && Raw.length() >= Rules.MinGroupSize;
		return Raw.length() % Rules.GroupSize == 0;
	}

	private String getCurrentGroup()
	{
		if (Rules.GroupSize == 0) return Raw;
		// Returns the unfinished trailing digits. With GroupSize 2, Raw "12345" gives "5", and Raw
		// "1234" gives an empty string.
		return Raw.substring(Raw.length() - Raw.length() % Rules.GroupSize);
	}

	public String getRaw() { return Raw; }
}
