/*
 * Holds a fixed table of 252 month records, twelve for each year from 1727 to 1747, which KhgtData
 * appends last to its combined list. Entries run in chronological order, and a month's start plus
 * its day count gives the next month's start. For example, 2560401.5 + 29 = 2560430.5 leads from
 * 1727/12 to 1728/1. Year lengths follow from the starts: 1728 begins 2560430.5 - 2560075.5 = 355
 * days after 1727, while 1729 begins 354 days after 1728. Because this table is appended last, its
 * final entry fixes KhgtData.lastEnd.
 */
package com.example.khgt

/**
 * Holds no state and exposes only data(), so callers get the same rows on every call. KhgtData
 * calls it inside its lazy initializer, usually once, though racing threads may each call it.
 */
object KhgtDataYears1727To1747 {
    /**
     * Builds a new list from the literals on each call. Each row is KhgtMonth(year, month 1 to 12,
     * start value ending in .5, days), and every length shown is 29 or 30. A month's last day is
     * start + days - 1; for 1747/12 that is 2567487.5 + 30 - 1 = 2567516.5. Changing one length
     * breaks the start-plus-length chain unless every later start moves by the same amount. Rows
     * must stay in order, because KhgtData reads first() and last() for its span.
     */
    fun data(): List<KhgtMonth> = listOf(

        // ======================
        // 1727 H
        // ======================
        KhgtMonth(1727, 1, 2560075.5, 30),
        KhgtMonth(1727, 2, 2560105.5, 29),
        KhgtMonth(1727, 3, 2560134.5, 30),
        KhgtMonth(1727, 4, 2560164.5, 30),
        KhgtMonth(1727, 5, 2560194.5, 29),
        KhgtMonth(1727, 6, 2560223.5, 30),
        KhgtMonth(1727, 7, 2560253.5, 29),
        KhgtMonth(1727, 8, 2560282.5, 30),
        KhgtMonth(1727, 9, 2560312.5, 29),
        KhgtMonth(1727, 10, 2560341.5, 30),
        KhgtMonth(1727, 11, 2560371.5, 30),
        KhgtMonth(1727, 12, 2560401.5, 29),

        // ======================
        // 1728 H
        // ======================
        KhgtMonth(1728, 1, 2560430.5, 29),
        KhgtMonth(1728, 2, 2560459.5, 30),
        KhgtMonth(1728, 3, 2560489.5, 29),
        KhgtMonth(1728, 4, 2560518.5, 30),
        KhgtMonth(1728, 5, 2560548.5, 29),
        KhgtMonth(1728, 6, 2560577.5, 30),
        KhgtMonth(1728, 7, 2560607.5, 29),
        KhgtMonth(1728, 8, 2560636.5, 30),
        KhgtMonth(1728, 9, 2560666.5, 30),
        KhgtMonth(1728, 10, 2560696.5, 30),
        KhgtMonth(1728, 11, 2560726.5, 29),
        KhgtMonth(1728, 12, 2560755.5, 30),

        // ======================
        // 1729 H
        // ======================
        KhgtMonth(1729, 1, 2560785.5, 29),
        KhgtMonth(1729, 2, 2560814.5, 29),
        KhgtMonth(1729, 3, 2560843.5, 30),
        KhgtMonth(1729, 4, 2560873.5, 29),
        KhgtMonth(1729, 5, 2560902.5, 30),
        KhgtMonth(1729, 6, 2560932.5, 29),
        KhgtMonth(1729, 7, 2560961.5, 29),
        KhgtMonth(1729, 8, 2560990.5, 30),
        KhgtMonth(1729, 9, 2561020.5, 30),
        KhgtMonth(1729, 10, 2561050.5, 30),
        KhgtMonth(1729, 11, 2561080.5, 29),
        KhgtMonth(1729, 12, 2561109.5, 30),

        // ======================
        // 1730 H
        // ======================
        KhgtMonth(1730, 1, 2561139.5, 30),
        KhgtMonth(1730, 2, 2561169.5, 29),
        KhgtMonth(1730, 3, 2561198.5, 29),
        KhgtMonth(1730, 4, 2561227.5, 30),
        KhgtMonth(1730, 5, 2561257.5, 29),
        KhgtMonth(1730, 6, 2561286.5, 29),
        KhgtMonth(1730, 7, 2561315.5, 30),
        KhgtMonth(1730, 8, 2561345.5, 29),
        KhgtMonth(1730, 9, 2561374.5, 30),
        KhgtMonth(1730, 10, 2561404.5, 30),
        KhgtMonth(1730, 11, 2561434.5, 29),
        KhgtMonth(1730, 12, 2561463.5, 30),

        // ======================
        // 1731 H
        // ======================
        KhgtMonth(1731, 1, 2561493.5, 30),
        KhgtMonth(1731, 2, 2561523.5, 30),
        KhgtMonth(1731, 3, 2561553.5, 29),
        KhgtMonth(1731, 4, 2561582.5, 29),
        KhgtMonth(1731, 5, 2561611.5, 30),
        KhgtMonth(1731, 6, 2561641.5, 29),
        KhgtMonth(1731, 7, 2561670.5, 29),
        KhgtMonth(1731, 8, 2561699.5, 30),
        KhgtMonth(1731, 9, 2561729.5, 29),
        KhgtMonth(1731, 10, 2561758.5, 30),
        KhgtMonth(1731, 11, 2561788.5, 29),
        KhgtMonth(1731, 12, 2561817.5, 30),

        // ======================
        // 1732 H
        // ======================
        KhgtMonth(1732, 1, 2561847.5, 30),
        KhgtMonth(1732, 2, 2561877.5, 30),
        KhgtMonth(1732, 3, 2561907.5, 29),
        KhgtMonth(1732, 4, 2561936.5, 30),
        KhgtMonth(1732, 5, 2561966.5, 29),
        KhgtMonth(1732, 6, 2561995.5, 30),
        KhgtMonth(1732, 7, 2562025.5, 29),
        KhgtMonth(1732, 8, 2562054.5, 29),
        KhgtMonth(1732, 9, 2562083.5, 30),
        KhgtMonth(1732, 10, 2562113.5, 29),
        KhgtMonth(1732, 11, 2562142.5, 30),
        KhgtMonth(1732, 12, 2562172.5, 29),

        // ======================
        // 1733 H
        // ======================
        KhgtMonth(1733, 1, 2562201.5, 30),
        KhgtMonth(1733, 2, 2562231.5, 30),
        KhgtMonth(1733, 3, 2562261.5, 29),
        KhgtMonth(1733, 4, 2562290.5, 30),
        KhgtMonth(1733, 5, 2562320.5, 30),
        KhgtMonth(1733, 6, 2562350.5, 29),
        KhgtMonth(1733, 7, 2562379.5, 30),
        KhgtMonth(1733, 8, 2562409.5, 29),
        KhgtMonth(1733, 9, 2562438.5, 30),
        KhgtMonth(1733, 10, 2562468.5, 29),
        KhgtMonth(1733, 11, 2562497.5, 29),
        KhgtMonth(1733, 12, 2562526.5, 30),

        // ======================
        // 1734 H
        // ======================
        KhgtMonth(1734, 1, 2562556.5, 29),
        KhgtMonth(1734, 2, 2562585.5, 30),
        KhgtMonth(1734, 3, 2562615.5, 29),
        KhgtMonth(1734, 4, 2562644.5, 30),
        KhgtMonth(1734, 5, 2562674.5, 30),
        KhgtMonth(1734, 6, 2562704.5, 29),
        KhgtMonth(1734, 7, 2562733.5, 30),
        KhgtMonth(1734, 8, 2562763.5, 30),
        KhgtMonth(1734, 9, 2562793.5, 29),
        KhgtMonth(1734, 10, 2562822.5, 30),
        KhgtMonth(1734, 11, 2562852.5, 29),
        KhgtMonth(1734, 12, 2562881.5, 29),

        // ======================
        // 1735 H
        // ======================
        KhgtMonth(1735, 1, 2562910.5, 30),
        KhgtMonth(1735, 2, 2562940.5, 29),
        KhgtMonth(1735, 3, 2562969.5, 30),
        KhgtMonth(1735, 4, 2562999.5, 29),
        KhgtMonth(1735, 5, 2563028.5, 30),
        KhgtMonth(1735, 6, 2563058.5, 29),
        KhgtMonth(1735, 7, 2563087.5, 30),
        KhgtMonth(1735, 8, 2563117.5, 30),
        KhgtMonth(1735, 9, 2563147.5, 30),
        KhgtMonth(1735, 10, 2563177.5, 29),
        KhgtMonth(1735, 11, 2563206.5, 30),
        KhgtMonth(1735, 12, 2563236.5, 29),

        // ======================
        // 1736 H
        // ======================
        KhgtMonth(1736, 1, 2563265.5, 29),
        KhgtMonth(1736, 2, 2563294.5, 30),
        KhgtMonth(1736, 3, 2563324.5, 29),
        KhgtMonth(1736, 4, 2563353.5, 30),
        KhgtMonth(1736, 5, 2563383.5, 29),
        KhgtMonth(1736, 6, 2563412.5, 29),
        KhgtMonth(1736, 7, 2563441.5, 30),
        KhgtMonth(1736, 8, 2563471.5, 30),
        KhgtMonth(1736, 9, 2563501.5, 30),
        KhgtMonth(1736, 10, 2563531.5, 29),
        KhgtMonth(1736, 11, 2563560.5, 30),
        KhgtMonth(1736, 12, 2563590.5, 29),

        // ======================
        // 1737 H
        // ======================
        KhgtMonth(1737, 1, 2563619.5, 30),
        KhgtMonth(1737, 2, 2563649.5, 30),
        KhgtMonth(1737, 3, 2563679.5, 29),
        KhgtMonth(1737, 4, 2563708.5, 29),
        KhgtMonth(1737, 5, 2563737.5, 30),
        KhgtMonth(1737, 6, 2563767.5, 29),
        KhgtMonth(1737, 7, 2563796.5, 29),
        KhgtMonth(1737, 8, 2563825.5, 30),
        KhgtMonth(1737, 9, 2563855.5, 30),
        KhgtMonth(1737, 10, 2563885.5, 29),
        KhgtMonth(1737, 11, 2563914.5, 30),
        KhgtMonth(1737, 12, 2563944.5, 30),

        // ======================
        // 1738 H
        // ======================
        KhgtMonth(1738, 1, 2563974.5, 29),
        KhgtMonth(1738, 2, 2564003.5, 30),
        KhgtMonth(1738, 3, 2564033.5, 30),
        KhgtMonth(1738, 4, 2564063.5, 29),
        KhgtMonth(1738, 5, 2564092.5, 29),
        KhgtMonth(1738, 6, 2564121.5, 30),
        KhgtMonth(1738, 7, 2564151.5, 29),
        KhgtMonth(1738, 8, 2564180.5, 29),
        KhgtMonth(1738, 9, 2564209.5, 30),
        KhgtMonth(1738, 10, 2564239.5, 29),
        KhgtMonth(1738, 11, 2564268.5, 30),
        KhgtMonth(1738, 12, 2564298.5, 30),

        // ======================
        // 1739 H
        // ======================
        KhgtMonth(1739, 1, 2564328.5, 29),
        KhgtMonth(1739, 2, 2564357.5, 30),
        KhgtMonth(1739, 3, 2564387.5, 30),
        KhgtMonth(1739, 4, 2564417.5, 29),
        KhgtMonth(1739, 5, 2564446.5, 30),
        KhgtMonth(1739, 6, 2564476.5, 29),
        KhgtMonth(1739, 7, 2564505.5, 30),
        KhgtMonth(1739, 8, 2564535.5, 29),
        KhgtMonth(1739, 9, 2564564.5, 30),
        KhgtMonth(1739, 10, 2564594.5, 29),
        KhgtMonth(1739, 11, 2564623.5, 29),
        KhgtMonth(1739, 12, 2564652.5, 30),

        // ======================
        // 1740 H
        // ======================
        KhgtMonth(1740, 1, 2564682.5, 29),
        KhgtMonth(1740, 2, 2564711.5, 30),
        KhgtMonth(1740, 3, 2564741.5, 30),
        KhgtMonth(1740, 4, 2564771.5, 30),
        KhgtMonth(1740, 5, 2564801.5, 29),
        KhgtMonth(1740, 6, 2564830.5, 30),
        KhgtMonth(1740, 7, 2564860.5, 29),
        KhgtMonth(1740, 8, 2564889.5, 30),
        KhgtMonth(1740, 9, 2564919.5, 29),
        KhgtMonth(1740, 10, 2564948.5, 29),
        KhgtMonth(1740, 11, 2564977.5, 30),
        KhgtMonth(1740, 12, 2565007.5, 29),

        // ======================
        // 1741 H
        // ======================
        KhgtMonth(1741, 1, 2565036.5, 30),
        KhgtMonth(1741, 2, 2565066.5, 29),
        KhgtMonth(1741, 3, 2565095.5, 30),
        KhgtMonth(1741, 4, 2565125.5, 30),
        KhgtMonth(1741, 5, 2565155.5, 29),
        KhgtMonth(1741, 6, 2565184.5, 30),
        KhgtMonth(1741, 7, 2565214.5, 30),
        KhgtMonth(1741, 8, 2565244.5, 29),
        KhgtMonth(1741, 9, 2565273.5, 30),
        KhgtMonth(1741, 10, 2565303.5, 29),
        KhgtMonth(1741, 11, 2565332.5, 29),
        KhgtMonth(1741, 12, 2565361.5, 30),

        // ======================
        // 1742 H
        // ======================
        KhgtMonth(1742, 1, 2565391.5, 29),
        KhgtMonth(1742, 2, 2565420.5, 30),
        KhgtMonth(1742, 3, 2565450.5, 29),
        KhgtMonth(1742, 4, 2565479.5, 30),
        KhgtMonth(1742, 5, 2565509.5, 29),
        KhgtMonth(1742, 6, 2565538.5, 30),
        KhgtMonth(1742, 7, 2565568.5, 30),
        KhgtMonth(1742, 8, 2565598.5, 30),
        KhgtMonth(1742, 9, 2565628.5, 29),
        KhgtMonth(1742, 10, 2565657.5, 30),
        KhgtMonth(1742, 11, 2565687.5, 29),
        KhgtMonth(1742, 12, 2565716.5, 30),

        // ======================
        // 1743 H
        // ======================
        KhgtMonth(1743, 1, 2565746.5, 29),
        KhgtMonth(1743, 2, 2565775.5, 29),
        KhgtMonth(1743, 3, 2565804.5, 30),
        KhgtMonth(1743, 4, 2565834.5, 29),
        KhgtMonth(1743, 5, 2565863.5, 30),
        KhgtMonth(1743, 6, 2565893.5, 29),
        KhgtMonth(1743, 7, 2565922.5, 30),
        KhgtMonth(1743, 8, 2565952.5, 30),
        KhgtMonth(1743, 9, 2565982.5, 29),
        KhgtMonth(1743, 10, 2566011.5, 30),
        KhgtMonth(1743, 11, 2566041.5, 30),
        KhgtMonth(1743, 12, 2566071.5, 29),

        // ======================
        // 1744 H
        // ======================
        KhgtMonth(1744, 1, 2566100.5, 30),
        KhgtMonth(1744, 2, 2566130.5, 29),
        KhgtMonth(1744, 3, 2566159.5, 29),
        KhgtMonth(1744, 4, 2566188.5, 30),
        KhgtMonth(1744, 5, 2566218.5, 29),
        KhgtMonth(1744, 6, 2566247.5, 30),
        KhgtMonth(1744, 7, 2566277.5, 29),
        KhgtMonth(1744, 8, 2566306.5, 30),
        KhgtMonth(1744, 9, 2566336.5, 29),
        KhgtMonth(1744, 10, 2566365.5, 30),
        KhgtMonth(1744, 11, 2566395.5, 30),
        KhgtMonth(1744, 12, 2566425.5, 29),

        // ======================
        // 1745 H
        // ======================
        KhgtMonth(1745, 1, 2566454.5, 30),
        KhgtMonth(1745, 2, 2566484.5, 29),
        KhgtMonth(1745, 3, 2566513.5, 30),
        KhgtMonth(1745, 4, 2566543.5, 29),
        KhgtMonth(1745, 5, 2566572.5, 30),
        KhgtMonth(1745, 6, 2566602.5, 29),
        KhgtMonth(1745, 7, 2566631.5, 30),
        KhgtMonth(1745, 8, 2566661.5, 29),
        KhgtMonth(1745, 9, 2566690.5, 30),
        KhgtMonth(1745, 10, 2566720.5, 29),
        KhgtMonth(1745, 11, 2566749.5, 30),
        KhgtMonth(1745, 12, 2566779.5, 29),

        // ======================
        // 1746 H
        // ======================
        KhgtMonth(1746, 1, 2566808.5, 30),
        KhgtMonth(1746, 2, 2566838.5, 30),
        KhgtMonth(1746, 3, 2566868.5, 29),
        KhgtMonth(1746, 4, 2566897.5, 30),
        KhgtMonth(1746, 5, 2566927.5, 29),
        KhgtMonth(1746, 6, 2566956.5, 30),
        KhgtMonth(1746, 7, 2566986.5, 29),
        KhgtMonth(1746, 8, 2567015.5, 30),
        KhgtMonth(1746, 9, 2567045.5, 29),
        KhgtMonth(1746, 10, 2567074.5, 29),
        KhgtMonth(1746, 11, 2567103.5, 30),
        KhgtMonth(1746, 12, 2567133.5, 30),

        // ======================
        // 1747 H
        // ======================
        KhgtMonth(1747, 1, 2567163.5, 29),
        KhgtMonth(1747, 2, 2567192.5, 30),
        KhgtMonth(1747, 3, 2567222.5, 29),
        KhgtMonth(1747, 4, 2567251.5, 30),
        KhgtMonth(1747, 5, 2567281.5, 30),
        KhgtMonth(1747, 6, 2567311.5, 30),
        KhgtMonth(1747, 7, 2567341.5, 29),
        KhgtMonth(1747, 8, 2567370.5, 29),
        KhgtMonth(1747, 9, 2567399.5, 30),
        KhgtMonth(1747, 10, 2567429.5, 29),
        KhgtMonth(1747, 11, 2567458.5, 29),
        KhgtMonth(1747, 12, 2567487.5, 30)
    )
}
