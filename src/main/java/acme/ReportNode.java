package acme;


/**
 * Tree node of the SQL report tree: a folder counts the reports below it.
 */
public class ReportNode extends ReportNodeData
{
    /**
     * Reports below this folder; 0 unless set, since only the copy constructor assigns it.
     */
    protected int nbSqlReports;

    public ReportNode(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    public ReportNode(ReportNode pNode)
    {
        super(pNode);
        // Carries the count along, so a copied folder keeps its number of reports.
        nbSqlReports = pNode.nbSqlReports;
    }

    @Override
    public ReportNode copy()
    {
        // Overridden so the tree copier keeps the subclass and its report count.
        return new ReportNode(this);
    }

    public int getNbSqlReports()
    {
        return nbSqlReports;
    }

    public void setNbSqlReports(int pNbSqlReports)
    {
        nbSqlReports = pNbSqlReports;
    }

    public short getSelectionValue()
    {
        return selectState;
    }

    public int getReportId()
    {
        return id;
    }

    public String getReportName()
    {
        return name;
    }

    public short getNodeType()
    {
        return type;
    }

    public String getLabel()
    {
        return name;
    }
}
