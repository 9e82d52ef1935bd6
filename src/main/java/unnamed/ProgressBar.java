/*
 * Counts the steps of the load that state 0 runs: start sets the number of stages, each
 * loadStage advances one, and GameView draws the bar as step out of total.
 */
package unnamed;

public final class ProgressBar
{
	public int step;
	public int total;

	public final void start(int total)
	{
		this.step = 0;
		this.total = total;
	}

	public final void advance()
	{
		this.step++;
	}
}
